package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.core.domain.result.QueryResult;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * reactive crud repository
 *
 * @param <K> key type
 * @param <V> value type
 * @param <F> filter type
 */
public interface CrudRepository<K, V, F> {

  Mono<V> load(K key);

  Mono<Long> count(F filter);

  Flux<V> find(F filter);

  Flux<K> findKeys(F filter);

  Mono<QueryResult<V>> query(F filter);

  Mono<V> read(F filter);

  Mono<V> create(V entity);

  Mono<V> put(V entity);

  Mono<V> update(V entity);

  Mono<V> merge(V entity);

  Mono<V> delete(V entity);

  Mono<V> deleteByKey(K key);
}
