package co.cytero.common.data

/** dateOfBirth is the date as a number of digits (DateUtils.USER_DETAILS_DATE_FORMAT). */
data class ChangeUserDetailsBody(
    val firstName: String,
    val lastName: String,
    val gender: String,
    val dateOfBirth: Int?
)
