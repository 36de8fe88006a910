package co.cytero.core.api.model.response

/** The answer of a GIF request. */
class GifResponse
