/*
 * Reads and writes WalletInfoResult as a JSON object that holds the arrays gateways and wallet.
 * The constructor asks Moshi for adapters for List<PaymentGateway> and List<WalletItem>, so
 * element parsing depends on the adapters Moshi has for those models. fromJson walks the object
 * once, routes each key by its index in options, skips unknown keys, and builds the result only
 * after endObject. Both fields are mandatory: a null value throws at its key, and an absent one
 * throws after the loop.
 */
package com.valtedor.app.common.networking.socket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.valtedor.app.common.models.PaymentGateway
import com.valtedor.app.common.models.WalletItem

class WalletInfoResultJsonAdapter(moshi: Moshi) : JsonAdapter<WalletInfoResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gateways", "wallet")

    /**
     * Types.newParameterizedType keeps the element type, which a bare List::class.java would lose.
     */
    private val listOfPaymentGatewayAdapter: JsonAdapter<List<PaymentGateway>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PaymentGateway::class.java),
            emptySet(), "gateways")

    private val listOfWalletItemAdapter: JsonAdapter<List<WalletItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, WalletItem::class.java),
            emptySet(), "wallet")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("WalletInfoResult").append(')')
    }

    override fun fromJson(reader: JsonReader): WalletInfoResult {
        var gateways: List<PaymentGateway>? = null
        var wallet: List<WalletItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for gateways, 1 for wallet and -1 for any other key, following
            // the order in options.
            when (reader.selectName(options)) {
                0 -> gateways = listOfPaymentGatewayAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("gateways", "gateways", reader)
                1 -> wallet = listOfWalletItemAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("wallet", "wallet", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"gateways": []} with no wallet key gets through the loop, then throws
        // missingProperty for wallet here.
        return WalletInfoResult(
            gateways = gateways ?: throw Util.missingProperty("gateways", "gateways", reader),
            wallet = wallet ?: throw Util.missingProperty("wallet", "wallet", reader)
        )    }

    /**
     * Writes gateways before wallet; a null value is refused, so callers with nullable results
     * need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: WalletInfoResult?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gateways")
        listOfPaymentGatewayAdapter.toJson(writer, value.gateways)
        writer.name("wallet")
        listOfWalletItemAdapter.toJson(writer, value.wallet)
        writer.endObject()
    }
}
