package gov.nih.nlm.wiser.referenceEngine.miniMediators

/**
 * This is an object which needs the functionality of a reference mediator.
 */
interface ReferenceMediated {
    /**
     * Set or replaced after construction, so callers must allow for it being null.
     */
    var referenceMediator: ReferenceMediator?
}
