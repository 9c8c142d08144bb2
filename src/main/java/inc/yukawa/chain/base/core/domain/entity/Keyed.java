package inc.yukawa.chain.base.core.domain.entity;

/**
 * entity identified by a key
 *
 * @param <K> key type
 */
public interface Keyed<K> {
  K key();
}
