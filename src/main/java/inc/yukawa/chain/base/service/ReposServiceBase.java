/*
 * Base for services that expose a MonoRepository, holding the repository and an optional validator
 * and forwarding host and store metadata from the repository through meta.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.info.HostStoreInfo;
import inc.yukawa.chain.base.mono.repos.MonoRepository;

import jakarta.validation.Validator;

import reactor.core.publisher.Flux;

/**
 * monorepos exposing service base class
 */
public abstract class ReposServiceBase<K, V, F> extends AspectServiceBase {

  protected final MonoRepository<K, V, F> repository;

  protected final Validator validator;

  protected ReposServiceBase(MonoRepository<K, V, F> repository) {
    // Without a validator the field stays null, so subclasses must check it before use.
    this(repository, null);
  }

  protected ReposServiceBase(MonoRepository<K, V, F> repository,
      Validator validator) {
    this.repository = repository;
    this.validator = validator;
  }

  public Flux<HostStoreInfo> meta() {
    return this.repository.meta();
  }
}
