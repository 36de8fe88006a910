package co.cytero.videoapp.ui.userinfo.edit.details

/** [apiValue] is the backend's name of the gender. */
enum class Gender(val apiValue: String) {
    Male("male"),
    Female("female")
}
