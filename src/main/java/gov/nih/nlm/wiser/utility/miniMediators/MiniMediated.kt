package gov.nih.nlm.wiser.utility.miniMediators

/**
 * This is an object which needs the functionality of a mini mediator.
 */
interface MiniMediated {
    /**
     * Nullable, so users must cope with having no mini mediator.
     */
    var miniMediator: MiniMediator?
}
