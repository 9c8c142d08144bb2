package inc.yukawa.chain.base.service;

import reactor.core.publisher.Flux;

/**
 * pooling repo aspect, get pool for incoming publisher
 */
public interface PoolingAspect<V, F> {
  /**
   * Returns the items pooled for the filter as a stream.
   */
  Flux<V> pool(F filter);
}
