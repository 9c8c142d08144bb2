/*
 * Wraps each repository operation of the base aspect with a before hook on its input and an after
 * hook on its result. All hooks return publishers, so subclasses can run asynchronous checks or
 * transformations, while the defaults pass values through unchanged. A before hook that completes
 * empty skips the repository call and yields an empty result, and an error from either hook fails
 * the operation. Several default hooks delegate to one another, so overriding beforeLoad,
 * afterRead or afterWrite also affects deletes by key, loads and deletes respectively.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.CrudRepository;

import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * repo aspect which allows simple interception
 *
 * @param <K> key type
 * @param <V> value type
 * @param <F> filter type
 */
public class InterceptedRepoAspect<K, V extends Keyed<K>, F>
    extends RepoAspectBase<K, V, F> {

  public InterceptedRepoAspect(CrudRepository<K, V, F> repo) {
    super(repo);
  }

  public InterceptedRepoAspect(CrudRepository<K, V, F> repo,
      Consumer<V> keyAssigner) {
    super(repo, keyAssigner);
  }

  @Override
  public Mono<V> load(K key) {
    return beforeLoad(key)
        .flatMap(super::load)
        .flatMap(this::afterLoad);
  }

  @Override
  public Mono<Long> count(F filter) {
    return beforeRead(filter)
        .flatMap(super::count);
  }

  @Override
  public Flux<V> find(F filter) {
    // concatMap runs afterRead on each found value one at a time, so the results keep the
    // repository's order.
    return beforeRead(filter)
        .flatMapMany(super::find)
        .concatMap(this::afterRead);
  }

  @Override
  public Flux<K> findKeys(F filter) {
    // Keys and counts pass only through the read hook; no after hook sees them.
    return beforeRead(filter)
        .flatMapMany(super::findKeys);
  }

  @Override
  public Mono<QueryResult<V>> query(F filter) {
    return beforeRead(filter)
        .flatMap(super::query)
        .flatMap(this::afterQuery);
  }

  @Override
  public Mono<V> read(F filter) {
    return beforeRead(filter)
        .flatMap(super::read)
        .flatMap(this::afterLoad);
  }

  @Override
  public Mono<V> create(V value) {
    // beforeWrite sees the entity before the base create fills in a missing key.
    return beforeWrite(value)
        .flatMap(super::create)
        .flatMap(this::afterWrite);
  }

  @Override
  public Mono<V> put(V value) {
    return beforeWrite(value)
        .flatMap(super::put)
        .flatMap(this::afterWrite);
  }

  @Override
  public Mono<V> update(V value) {
    return beforeWrite(value)
        .flatMap(super::update)
        .flatMap(this::afterWrite);
  }

  @Override
  public Mono<V> merge(V value) {
    return beforeWrite(value)
        .flatMap(super::merge)
        .flatMap(this::afterWrite);
  }

  @Override
  public Mono<V> delete(V value) {
    // Deleting an entity runs beforeWrite, not beforeDelete, which only deleteByKey uses. The
    // inherited deleteAll calls the intercepted find and this method for each item.
    return beforeWrite(value)
        .flatMap(super::delete)
        .flatMap(this::afterDelete);
  }

  @Override
  public Mono<V> deleteByKey(K key) {
    return beforeDelete(key)
        .flatMap(super::deleteByKey)
        .flatMap(this::afterDelete);
  }

  protected Mono<K> beforeLoad(K key) {
    return Mono.just(key);
  }

  protected Mono<F> beforeRead(F filter) {
    return Mono.just(filter);
  }

  protected Mono<V> beforeWrite(V value) {
    return Mono.just(value);
  }

  protected Mono<K> beforeDelete(K key) {
    return beforeLoad(key);
  }

  protected Mono<V> afterLoad(V value) {
    return afterRead(value);
  }

  protected Mono<V> afterRead(V value) {
    return Mono.just(value);
  }

  protected Mono<QueryResult<V>> afterQuery(QueryResult<V> value) {
    return Mono.just(value);
  }

  protected Mono<V> afterWrite(V value) {
    return Mono.just(value);
  }

  protected Mono<V> afterDelete(V value) {
    return afterWrite(value);
  }
}
