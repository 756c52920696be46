/*
 * The body that replaces the account password: the current password and the new one.
 */
package mob.exchange.tech.conn.data.network.rest.dto.auth.password

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("old_password") val oldPassword: String,
    @SerializedName("new_password") val newPassword: String
)
