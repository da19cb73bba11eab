/*
 * Checks that each model Adapters.moshi decodes has a generated adapter that round-trips a sample
 * JSON object key for key. It also checks that required fields are enforced while defaulted ones
 * are not, that QueryType.get falls back for unknown names, and that ActivityEditProfileBinding
 * resolves every view id to the same view object. The tests share only the samples map. They run
 * under Robolectric so the binding can inflate its real layout with the app theme.
 */
package com.valtedor.app.driver

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.squareup.moshi.JsonDataException
import com.valtedor.app.common.models.ChatMessage
import com.valtedor.app.common.models.Coupon
import com.valtedor.app.common.models.Driver
import com.valtedor.app.common.models.Media
import com.valtedor.app.common.models.Promotion
import com.valtedor.app.common.models.Review
import com.valtedor.app.common.models.Service
import com.valtedor.app.common.models.Transaction
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.WalletInfoResult
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.Converters
import com.valtedor.app.driver.databinding.ActivityEditProfileBinding
import com.valtedor.app.driver.networking.socket.QueryType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The JSON models through Adapters.moshi and the edit-profile binding. */
@RunWith(RobolectricTestRunner::class)
class ModelsAndBindingTest {
    /**
     * One JSON object per model class, holding every key the round trip compares. A null here
     * passes whether the model writes it back as null or drops it, because a missing key is
     * compared as JSONObject.NULL.
     */
    private val samples: Map<Class<*>, String> = mapOf(
        Coupon::class.java to """{"code":"X","daysLeft":3,"description":null,"discountPercent":10,"expirationTimestamp":5,"flatDiscount":1.5,"id":7,"isEnabled":true,"isFirstTravelOnly":false,"manyTimesUserCanUse":1,"manyUsersCanUse":2,"startTimestamp":1,"title":"T"}""",
        Promotion::class.java to """{"daysLeft":1,"description":"d","expirationTimestamp":9,"id":2,"media":{"address":"a.png","pathType":"relative","id":3},"startTimestamp":4,"title":"P"}""",
        Service::class.java to """{"serviceCategory":null,"media":null,"availableTimeFrom":null,"perHundredMeters":0.1,"availableTimeTo":null,"perMinuteDrive":0.2,"rangeMinusPercent":null,"rangePlusPercent":null,"baseFare":2.5,"id":1,"title":"Standard","perMinuteWait":0.1,"minimumFee":5.0,"cost":null,"canEnableVerificationCode":false,"distanceFeeMode":"PickupToDestination","feeEstimationMode":"Static","paymentMethod":"CashCredit","paymentTime":"PostPay","quantityMode":"Singular","bookingMode":"OnlyNow"}""",
        Review::class.java to """{"score":5,"review":"good","id":1}""",
        Media::class.java to """{"address":"a.png","pathType":"absolute","id":3,"privacyLevel":"public","title":"t"}""",
        ChatMessage::class.java to """{"id":4,"sentBy":"d","sentAt":10,"state":"sent","request":null,"content":"hi"}""",
        Transaction::class.java to """{"amount":2.5,"currency":"USD","documentNumber":null,"transactionTime":3,"details":null,"id":8,"transactionType":"Ride"}""",
        CurrentRequestResult::class.java to """{"request":{"id":3,"status":"Started","addresses":[],"points":[{"x":2.0,"y":1.0}],"distanceBest":0,"costBest":1.0,"currency":"USD"},"driverLocation":{"x":2.0,"y":1.0}}""",
        WalletInfoResult::class.java to """{"gateways":[{"id":1,"title":"Card","type":"Stripe"}],"wallet":[{"id":1,"amount":3.0,"currency":"USD"}]}"""
    )

    @Test
    fun committedAdaptersReadAndWriteTheirModels() {
        for ((type, json) in samples) {
            @Suppress("UNCHECKED_CAST")
            val adapter = Adapters.moshi.adapter(type as Class<Any>)
            // The adapter's text, with Moshi's nullSafe suffix removed, must name a generated
            // adapter for the type, so a reflective adapter fails here; for Coupon the expected
            // text is GeneratedJsonAdapter(Coupon).
            assertEquals("GeneratedJsonAdapter(${type.simpleName})", adapter.toString().removeSuffix(".nullSafe()"))
            val model = adapter.fromJson(json)
            val again = JSONObject(adapter.toJson(model))
            val expected = JSONObject(json)
            // Values are compared as text, so the samples must use the forms the models write: a 3
            // read into a Double comes back as 3.0 and fails. Extra keys in the output are
            // ignored; only the sample's keys are checked.
            for (key in expected.keys()) assertEquals("$type.$key", expected.opt(key).toString(), (again.opt(key) ?: JSONObject.NULL).toString())
        }
    }

    @Test
    fun missingOrNullRequiredFieldsFail() {
        // This omits documentNumber, details and transactionType, so at least one of those has no
        // default and is required.
        assertThrows(JsonDataException::class.java) { Adapters.moshi.adapter(Transaction::class.java).fromJson("""{"amount":1.0,"currency":"USD","transactionTime":1,"id":1}""") }
        // An explicit null for score is refused just like a missing key would be, so score is a
        // non-null field.
        assertThrows(JsonDataException::class.java) { Adapters.moshi.adapter(Review::class.java).fromJson("""{"score":null,"review":"r","id":1}""") }
        // Here request is absent and driverLocation is null; either is enough to make decoding
        // throw.
        assertThrows(JsonDataException::class.java) { Adapters.moshi.adapter(CurrentRequestResult::class.java).fromJson("""{"driverLocation":null}""") }
        // The full Service sample minus its id still decodes, and id comes out as 0, so Service's
        // id has a default instead of being required.
        assertEquals(0L, Adapters.moshi.adapter(Service::class.java).fromJson(JSONObject(samples.getValue(Service::class.java)).apply { remove("id") }.toString())!!.id)
    }

    @Test
    fun queryTypeFallsBackToDaily() {
        assertEquals(QueryType.Weekly, QueryType.get("weekly"))
        // An unknown name such as yearly yields Daily instead of throwing or returning null.
        assertEquals(QueryType.Daily, QueryType.get("yearly"))
    }

    @Test
    fun editProfileBindingFindsEachViewOfItsLayout() {
        // The ContextThemeWrapper with AppTheme gives the layout's theme attributes something to
        // resolve against during inflation.
        val binding = ActivityEditProfileBinding.inflate(LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)))
        val root = binding.root
        val fields = mapOf(
            R.id.accountNumberTextLayout to binding.accountNumberTextLayout, R.id.addressTextLayout to binding.addressTextLayout,
            R.id.appBarLayout to binding.appBarLayout, R.id.buttonUpload to binding.buttonUpload,
            R.id.cameraHeaderImage to binding.cameraHeaderImage, R.id.carColorTextLayout to binding.carColorTextLayout,
            R.id.carYearTextLayout to binding.carYearTextLayout, R.id.certificateTextLayout to binding.certificateTextLayout,
            R.id.collapseToolbar to binding.collapseToolbar, R.id.documents to binding.documents,
            R.id.emailTextLayout to binding.emailTextLayout, R.id.fieldsLayout to binding.fieldsLayout,
            R.id.firstNameTextLayout to binding.firstNameTextLayout, R.id.genderAutocomplete to binding.genderAutocomplete,
            R.id.labelNote to binding.labelNote, R.id.labelStatus to binding.labelStatus,
            R.id.lastNameTextLayout to binding.lastNameTextLayout, R.id.layoutNote to binding.layoutNote,
            R.id.mobileTextLayout to binding.mobileTextLayout, R.id.plateNumTextLayout to binding.plateNumTextLayout,
            R.id.profileImage to binding.profileImage, R.id.services to binding.services,
            R.id.textNote to binding.textNote, R.id.textStatus to binding.textStatus,
            R.id.toolbar to binding.toolbar, R.id.uploadRideLabel to binding.uploadRideLabel)
        // A repeated id key would silently shrink the map, so this asserts all 26 ids are
        // distinct.
        assertEquals(26, fields.size)
        // assertSame proves each binding field is the very view found by id in the inflated tree,
        // not just an equal one.
        for ((id, view) in fields) assertSame(root.findViewById(id), view)
        // Both data variables must be accepted, and user must read back as the same object that
        // was set.
        val driver = Driver(id = 1, firstName = "Ada")
        binding.user = driver
        binding.converter = Converters()
        assertSame(driver, binding.user)
    }
}
