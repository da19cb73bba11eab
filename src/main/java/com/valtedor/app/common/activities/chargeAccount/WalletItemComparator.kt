package com.valtedor.app.common.activities.chargeAccount

import com.valtedor.app.common.models.WalletItem

// Orders wallet items by amount, largest first
internal class WalletItemComparator<T> : Comparator<T?> {
    /**
     * Both arguments must be non-null WalletItem instances; anything else throws.
     */
    override fun compare(o1: T?, o2: T?): Int {
        return (o2 as WalletItem).amount.compareTo((o1 as WalletItem).amount)
    }
}
