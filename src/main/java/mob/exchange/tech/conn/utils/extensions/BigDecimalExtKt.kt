package mob.exchange.tech.conn.utils.extensions

import java.math.BigDecimal

/**
 * True for any zero, whatever its scale ("0", "0.00").
 */
fun BigDecimal.isZero(): Boolean = signum() == 0
