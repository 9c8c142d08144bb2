package inc.yukawa.chain.base.service;

/**
 * aspect service base class
 */
public abstract class AspectServiceBase {
}
