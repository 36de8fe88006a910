package co.cytero.core.api.model.response

/** The backend's acceptance of a receipt. */
class SubscribeResponse
