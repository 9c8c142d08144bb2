/*
 * Declares the repository operations with defaults that either throw UnsupportedOperationException
 * at call time or derive one operation from another. count, find and findKeys all fall back to
 * query, delete falls back to deleteByKey, and deleteAll combines find and delete. An
 * implementation that supplies query and deleteByKey therefore gets all the derived operations.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * aspect over CrudRepository
 *
 * @param <K> generic of {@link Keyed}
 * @param <V> generic of {@link Keyed}
 * @param <F> generic of filter
 */
public interface RepoAspect<K, V extends Keyed<K>, F> {

  default Mono<V> load(K key) {
    throw new UnsupportedOperationException("RepoAspect.load: @toDo");
  }

  default Mono<Long> count(F filter) {
    // Counts the items of the query result, so a result holding 3 items gives 3.
    return find(filter).count();
  }

  default Flux<V> find(F filter) {
    return query(filter).flatMapIterable(QueryResult<V>::getItems);
  }

  default Flux<K> findKeys(F filter) {
    return find(filter).map(Keyed::key);
  }

  default Mono<QueryResult<V>> query(F filter) {
    throw new UnsupportedOperationException("RepoAspect.query: @toDo");
  }

  default Mono<V> read(F filter) {
    throw new UnsupportedOperationException("RepoAspect.read: @toDo");
  }

  default Mono<V> edit(V entity) {
    // A null key routes to create and any other key to put; a null entity throws before any
    // publisher is built.
    if (entity != null) {
      if (entity.key() != null) {
        return put(entity);
      } else {
        return create(entity);
      }
    } else {
      throw new UnsupportedOperationException("RepoAspect.edit: @toDo");
    }
  }

  default Mono<V> create(V entity) {
    throw new UnsupportedOperationException("RepoAspect.create: @toDo");
  }

  default Mono<V> put(V entity) {
    throw new UnsupportedOperationException("RepoAspect.put: @toDo " + entity);
  }

  default Mono<V> update(V entity) {
    throw new UnsupportedOperationException(
        "RepoAspect.update: @toDo " + entity);
  }

  default Mono<V> merge(V entity) {
    throw new UnsupportedOperationException(
        "RepoAspect.merge: @toDo " + entity);
  }

  default Mono<V> deleteByKey(K key) {
    throw new UnsupportedOperationException(
        "RepoAspect.deleteByKey: @toDo " + key);
  }

  default Mono<V> delete(V entity) {
    return deleteByKey(entity.key());
  }

  default Flux<V> deleteAll(F filter) {
    // concatMap deletes the matched entities one at a time in find order and emits each delete
    // result.
    return find(filter).concatMap(this::delete);
  }
}
