package inc.yukawa.chain.base.stubs;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.service.RepoAspect;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.http.server.reactive.ReactorHttpHandlerAdapter;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;

/**
 * Stand-in for the remote repository service that RepoRestClient speaks to: serves a RepoAspect with
 * String keys over HTTP on loopback and a free port, at the paths and methods that the client uses.
 * A failing call answers 400 with the error's message.
 *
 * @param <V> value type
 * @param <F> filter type
 */
public class RepoServer<V extends Keyed<String>, F> implements AutoCloseable {

  private final DisposableServer server;

  public RepoServer(RepoAspect<String, V, F> aspect, Class<V> valueType, Class<F> filterType) {
    Map<String, Function<F, Mono<?>>> filterCalls = Map.of(
        "/count", aspect::count,
        "/find", filter -> aspect.find(filter).collectList(),
        // one key a line: the client splits a text body into a Flux<String> at line ends
        "/findKeys", filter -> aspect.findKeys(filter).map(key -> key + "\n")
            .collect(Collectors.joining()),
        "/query", aspect::query,
        "/deleteAll", filter -> aspect.deleteAll(filter).collectList());
    Map<String, Function<V, Mono<V>>> entityCalls = Map.of(
        "/put", aspect::put,
        "/create", aspect::create,
        "/update", aspect::update,
        "/merge", aspect::merge,
        "/delete", aspect::delete);
    RouterFunctions.Builder routes = RouterFunctions.route()
        .GET("/", request -> reply(aspect.load(key(request))))
        .DELETE("/", request -> reply(aspect.deleteByKey(key(request))));
    filterCalls.forEach((path, call) -> routes.POST(path,
        request -> reply(request.bodyToMono(filterType).flatMap(call))));
    entityCalls.forEach((path, call) -> routes.POST(path,
        request -> reply(request.bodyToMono(valueType).flatMap(call))));
    server = HttpServer.create().host("localhost").port(0)
        .handle(new ReactorHttpHandlerAdapter(RouterFunctions.toHttpHandler(routes.build())))
        .bindNow();
  }

  private static String key(ServerRequest request) {
    return request.queryParam("key").orElse(null);
  }

  private static Mono<ServerResponse> reply(Mono<?> result) {
    return result.flatMap(body -> ServerResponse.ok().bodyValue(body))
        .switchIfEmpty(ServerResponse.ok().build())
        .onErrorResume(error -> ServerResponse.badRequest()
            .bodyValue(String.valueOf(error.getMessage())));
  }

  public String baseUrl() {
    return "http://localhost:" + server.port();
  }

  @Override
  public void close() {
    server.disposeNow();
  }
}
