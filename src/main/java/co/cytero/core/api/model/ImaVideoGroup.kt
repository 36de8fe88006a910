package co.cytero.core.api.model

/** A channel or playlist as the ads code sees it. */
interface ImaVideoGroup
