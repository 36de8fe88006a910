package co.cytero.core.billing

/**
 * The store's settings for purchases. The phone MainActivity is given one; nothing reads it yet.
 */
interface BillingConfigurationProvider {
    class Impl : BillingConfigurationProvider
}
