package inc.yukawa.chain.base.stubs;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.info.HostStoreInfo;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.MonoRepository;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Stand-in for the caller's store (a database or stream store in the larger program): an in-memory
 * MonoRepository over a map, keyed by each entity's key(), in insertion order.
 *
 * @param <K> key type
 * @param <V> value type
 * @param <F> filter type
 */
public class InMemoryRepository<K, V extends Keyed<K>, F> implements MonoRepository<K, V, F> {

  private final Map<K, V> entries = Collections.synchronizedMap(new LinkedHashMap<>());
  private final String name;
  private final BiPredicate<F, V> matcher;
  private final BinaryOperator<V> merger;

  /**
   * @param matcher tells whether an entity matches a filter
   * @param merger combines the stored entity with a given one into the one to store
   */
  public InMemoryRepository(String name, BiPredicate<F, V> matcher, BinaryOperator<V> merger) {
    this.name = name;
    this.matcher = matcher;
    this.merger = merger;
  }

  private List<V> matches(F filter) {
    synchronized (entries) {
      return entries.values().stream().filter(entity -> matcher.test(filter, entity)).toList();
    }
  }

  @Override
  public Mono<V> load(K key) {
    return Mono.fromCallable(() -> entries.get(key));
  }

  @Override
  public Mono<Long> count(F filter) {
    return Mono.fromCallable(() -> (long) matches(filter).size());
  }

  @Override
  public Flux<V> find(F filter) {
    return Flux.defer(() -> Flux.fromIterable(matches(filter)));
  }

  @Override
  public Flux<K> findKeys(F filter) {
    return find(filter).map(Keyed::key);
  }

  @Override
  public Mono<QueryResult<V>> query(F filter) {
    return Mono.fromCallable(() -> new QueryResult<>(matches(filter)));
  }

  @Override
  public Mono<V> read(F filter) {
    return find(filter).next();
  }

  @Override
  public Mono<V> create(V entity) {
    return Mono.fromCallable(() -> {
      if (entries.putIfAbsent(entity.key(), entity) != null) {
        throw new IllegalStateException("key taken: " + entity.key());
      }
      return entity;
    });
  }

  @Override
  public Mono<V> put(V entity) {
    return Mono.fromCallable(() -> {
      entries.put(entity.key(), entity);
      return entity;
    });
  }

  @Override
  public Mono<V> update(V entity) {
    return Mono.fromCallable(() -> {
      if (entries.replace(entity.key(), entity) == null) {
        throw new NoSuchElementException("unknown key: " + entity.key());
      }
      return entity;
    });
  }

  @Override
  public Mono<V> merge(V entity) {
    return Mono.fromCallable(() -> entries.merge(entity.key(), entity, merger));
  }

  @Override
  public Mono<V> delete(V entity) {
    return deleteByKey(entity.key());
  }

  @Override
  public Mono<V> deleteByKey(K key) {
    return Mono.fromCallable(() -> entries.remove(key));
  }

  @Override
  public Flux<HostStoreInfo> meta() {
    return Flux.just(
        new HostStoreInfo(InetAddress.getLoopbackAddress().getHostName(), 0, List.of(name)));
  }
}
