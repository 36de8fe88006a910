package co.cytero.core.api.model

/** The site's sign-up funnel; its presence alone changes what paid items show. */
class Funnel
