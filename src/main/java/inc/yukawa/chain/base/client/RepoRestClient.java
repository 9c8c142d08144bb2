/*
 * Implements the repository aspect as a remote client: each operation becomes one WebClient
 * request against the base URL configured on the supplied client. Response bodies are decoded with
 * type references that are resolved once, at construction. Lookups and deletes by key address the
 * root path with a key query parameter. Every other operation posts its filter or entity as the
 * request body to a path named after the operation. As with any WebClient call, no request is sent
 * until the returned Mono or Flux is subscribed.
 */
package inc.yukawa.chain.base.client;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.service.RepoAspect;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class RepoRestClient<K, V extends Keyed<K>, F>
    implements RepoAspect<K, V, F> {

  /**
   * The four type references let generic bodies be encoded and decoded as their concrete types;
   * for a subclass declared as RepoRestClient<String, Person, PersonFilter>, generic 0 resolves to
   * String, 1 to Person and 2 to PersonFilter.
   */
  protected final ParameterizedTypeReference<K> keyType;
  protected final ParameterizedTypeReference<V> valueType;
  protected final ParameterizedTypeReference<F> filterType;
  protected final ParameterizedTypeReference<QueryResult<V>> queryType;

  /**
   * Every relative path below is resolved against this client's base URL, and the client's own
   * configuration applies to each call.
   */
  protected final WebClient delegator;

  public RepoRestClient(WebClient client) {
    delegator = client;
    // type arguments are resolved from the concrete subclass
    keyType = ParameterizedTypeReference.forType(
        ResolvableType.forInstance(this)
            .as(RepoRestClient.class)
            .getGeneric(0)
            .getType());
    valueType = ParameterizedTypeReference.forType(
        ResolvableType.forInstance(this)
            .as(RepoRestClient.class)
            .getGeneric(1)
            .getType());
    filterType = ParameterizedTypeReference.forType(
        ResolvableType.forInstance(this)
            .as(RepoRestClient.class)
            .getGeneric(2)
            .getType());
    // Built from the already resolved value type, so this must stay after valueType is assigned;
    // for V = Person it yields QueryResult<Person>, so query decodes its items as Person.
    queryType = ParameterizedTypeReference
        .forType(ResolvableType
            .forClassWithGenerics(QueryResult.class,
                ResolvableType.forType(this.valueType))
            .getType());
  }

  @Override
  public Mono<V> load(@NotNull K key) {
    // The key goes into a query parameter, so a key of 42 requests /?key=42. With retrieve, an
    // error status makes the Mono fail with WebClientResponseException, and an empty body
    // completes it empty.
    return delegator.get()
        .uri(
            uriBuilder -> uriBuilder
                .path("/")
                .queryParam("key", key)
                .build())
        .retrieve()
        .bodyToMono(valueType);
  }

  @Override
  public Mono<Long> count(@NotNull @Valid F filter) {
    return delegator.post()
        .uri("/count")
        .body(Mono.just(filter), filterType)
        .retrieve()
        .bodyToMono(Long.class);
  }

  @Override
  public Flux<V> find(@NotNull @Valid F filter) {
    return delegator.post()
        .uri("/find")
        .body(Mono.just(filter), this.filterType)
        .retrieve()
        .bodyToFlux(valueType);
  }

  @Override
  public Flux<K> findKeys(@NotNull @Valid F filter) {
    return delegator.post()
        .uri("/findKeys")
        .body(Mono.just(filter), filterType)
        .retrieve()
        .bodyToFlux(keyType);
  }

  @Override
  public Mono<QueryResult<V>> query(@NotNull @Valid F filter) {
    return delegator.post()
        .uri("/query")
        .body(Mono.just(filter), this.filterType)
        .retrieve()
        .bodyToMono(queryType);
  }

  @Override
  public Mono<V> put(@NotNull @Valid V entity) {
    return delegator.post()
        .uri("/put")
        .body(Mono.just(entity), this.valueType)
        .retrieve()
        .bodyToMono(this.valueType);
  }

  @Override
  public Mono<V> create(@NotNull @Valid V entity) {
    return delegator.post()
        .uri("/create")
        .body(Mono.just(entity), this.valueType)
        .retrieve()
        .bodyToMono(this.valueType);
  }

  @Override
  public Mono<V> update(@NotNull @Valid V entity) {
    return delegator.post()
        .uri("/update")
        .body(Mono.just(entity), this.valueType)
        .retrieve()
        .bodyToMono(this.valueType);
  }

  @Override
  public Mono<V> merge(@NotNull V
      value) {
    return delegator.post()
        .uri("/merge")
        .body(Mono.just(value), valueType)
        .retrieve()
        .bodyToMono(valueType);
  }

  @Override
  public Mono<V> deleteByKey(@NotBlank K key) {
    // Uses the same path and key parameter as load, so the two requests differ only in their HTTP
    // method.
    return delegator.delete()
        .uri(uriBuilder -> uriBuilder
            .path("/")
            .queryParam("key", key)
            .build())
        .retrieve()
        .bodyToMono(valueType);
  }

  @Override
  public Mono<V> delete(@NotNull V entity) {
    return delegator.post()
        .uri("/delete")
        .body(Mono.just(entity), this.valueType)
        .retrieve()
        .bodyToMono(this.valueType);
  }

  @Override
  public Flux<V> deleteAll(@NotNull @Valid F filter) {
    return delegator.post()
        .uri("/deleteAll")
        .body(Mono.just(filter), this.filterType)
        .retrieve()
        .bodyToFlux(this.valueType);
  }
}
