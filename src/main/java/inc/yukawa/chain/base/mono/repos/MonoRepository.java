package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.core.domain.info.HostStoreInfo;

import reactor.core.publisher.Flux;

/**
 * crud repository that tells where its data is held
 */
public interface MonoRepository<K, V, F> extends CrudRepository<K, V, F> {

  Flux<HostStoreInfo> meta();
}
