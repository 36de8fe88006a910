package co.cytero.core.api.model.response

import co.cytero.core.api.model.Channel

/** The channels of a directory (a left-menu "directory" entry). */
class DirectoryResponse(val channels: List<Channel?> = emptyList())
