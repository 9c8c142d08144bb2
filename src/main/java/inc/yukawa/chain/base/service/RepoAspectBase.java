/*
 * Forwards every operation to the wrapped CrudRepository, overriding the interface defaults so
 * that none of them throws or falls back to query. Only create adds logic, filling in a missing
 * key through the optional key assigner before the entity reaches the repository. edit and
 * deleteAll are inherited, so they route through this class's put, create, find and delete.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.CrudRepository;

import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * repo aspect service base
 *
 * @param <K> generic of {@link Keyed}
 * @param <V> generic of {@link Keyed}
 * @param <F> generic of filter
 */
public abstract class RepoAspectBase<K, V extends Keyed<K>, F>
    implements RepoAspect<K, V, F> {

  protected CrudRepository<K, V, F> repo;

  /**
   * Null when the one-argument constructor is used; create then hands an entity with a null key
   * straight to the repository.
   */
  protected Consumer<V> keyAssigner;

  public RepoAspectBase(CrudRepository<K, V, F> repo) {
    this.repo = repo;
  }

  public RepoAspectBase(CrudRepository<K, V, F> repo,
      Consumer<V> keyAssigner) {
    this.repo = repo;
    this.keyAssigner = keyAssigner;
  }

  @Override
  public Mono<V> load(K key) {
    return repo.load(key);
  }

  @Override
  public Mono<Long> count(F filter) {
    return repo.count(filter);
  }

  @Override
  public Flux<V> find(F filter) {
    return repo.find(filter);
  }

  @Override
  public Flux<K> findKeys(F filter) {
    return repo.findKeys(filter);
  }

  @Override
  public Mono<QueryResult<V>> query(F filter) {
    return repo.query(filter);
  }

  @Override
  public Mono<V> read(F filter) {
    return repo.read(filter);
  }

  @Override
  public Mono<V> create(V entity) {
    if (keyAssigner != null) {
      // A Consumer returns nothing, so the assigner must set the key on this same entity, which is
      // then passed on; an entity that already has a key keeps it.
      if (entity.key() == null) {
        keyAssigner.accept(entity);
      }
    }
    return repo.create(entity);
  }

  @Override
  public Mono<V> put(V entity) {
    return repo.put(entity);
  }

  @Override
  public Mono<V> update(V entity) {
    return repo.update(entity);
  }

  @Override
  public Mono<V> merge(V entity) {
    return repo.merge(entity);
  }

  @Override
  public Mono<V> delete(V entity) {
    return repo.delete(entity);
  }

  @Override
  public Mono<V> deleteByKey(K key) {
    return repo.deleteByKey(key);
  }
}
