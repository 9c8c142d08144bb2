/*
 * Wires the library together the way a caller would, with notes as the entity type, and supplies
 * the fixtures that the tests share. store builds the in-memory repository, aspect wraps it in an
 * InterceptedRepoAspect that numbers keys, RepoServer serves that aspect, and NoteClient calls it
 * over HTTP. main creates one note per argument, makes each client call once in a fixed order and
 * prints every result. Each call to aspect starts its own counter, so keys restart at note-1 for
 * every aspect.
 */
package inc.yukawa.chain.base.example;

import inc.yukawa.chain.base.client.RepoRestClient;
import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.mono.repos.MonoRepository;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;
import inc.yukawa.chain.base.service.ReposServiceBase;
import inc.yukawa.chain.base.stubs.InMemoryRepository;
import inc.yukawa.chain.base.stubs.RepoServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

/**
 * The library as a caller joins it: notes in the stubs' store, behind an InterceptedRepoAspect that
 * assigns keys, served by the stub server and reached through a RepoRestClient. Each argument is
 * the text of one note; the filter is the first word of the first text.
 */
public class NotesExample {

  public static class Note implements Keyed<String> {
    /**
     * The key is left null on new notes so the aspect can assign one; text must be non-null
     * wherever a filter is applied, since matches calls contains on it.
     */
    public String key;
    public String text;

    public Note() {
    }

    public Note(String key, String text) {
      this.key = key;
      this.text = text;
    }

    @Override
    public String key() {
      return key;
    }

    @Override
    public String toString() {
      // The tests compare against this key=text form, e.g. note-1=buy milk; a null key prints as
      // null=kept.
      return key + "=" + text;
    }
  }

  /**
   * Matching is by substring, so a filter with empty text matches every note.
   */
  public record NoteFilter(String text) {
    public boolean matches(Note note) {
      return note.text.contains(text);
    }
  }

  public static class NoteClient extends RepoRestClient<String, Note, NoteFilter> {
    public NoteClient(WebClient client) {
      super(client);
    }
  }

  public static class NoteService extends ReposServiceBase<String, Note, NoteFilter> {
    public NoteService(MonoRepository<String, Note, NoteFilter> repository) {
      super(repository);
    }
  }

  /**
   * The store of notes; merge appends the given text to the stored one.
   */
  public static InMemoryRepository<String, Note, NoteFilter> store() {
    // The merger keeps the stored key and joins the two texts with a space, so stored a=buy and
    // given a=milk merge to a=buy milk; the given note's key is used only to find the stored one.
    return new InMemoryRepository<>("notes", NoteFilter::matches,
        (stored, given) -> new Note(stored.key, stored.text + " " + given.text));
  }

  /**
   * An aspect over the store that numbers the keys of new notes.
   */
  public static InterceptedRepoAspect<String, Note, NoteFilter> aspect(
      InMemoryRepository<String, Note, NoteFilter> store) {
    // The counter lives in this closure, one per aspect, so its numbers are not shared between
    // aspects built from the same store.
    AtomicInteger counter = new AtomicInteger();
    // The hook assigns the key by setting it on the given note, yielding note-1, note-2 and so on
    // as incrementAndGet counts up from zero.
    return new InterceptedRepoAspect<>(store, note -> note.key = "note-" + counter.incrementAndGet());
  }

  public static void main(String[] args) {
    InMemoryRepository<String, Note, NoteFilter> store = store();
    try (RepoServer<Note, NoteFilter> server =
        new RepoServer<>(aspect(store), Note.class, NoteFilter.class)) {
      NoteClient client = new NoteClient(WebClient.create(server.baseUrl()));
      // concatMap creates the notes one at a time in argument order, so keys follow that order;
      // main needs at least one argument, since get(0) throws on an empty list.
      List<Note> notes = Flux.fromArray(args)
          .concatMap(text -> client.create(new Note(null, text))).collectList().block();
      print("create", notes);
      Note first = notes.get(0);
      Note last = notes.get(notes.size() - 1);
      // The filter is the first word of the first note's text, so it matches at least that note.
      NoteFilter filter = new NoteFilter(first.text.split(" ")[0]);
      print("load " + first.key, client.load(first.key).block());
      print("find " + filter, client.find(filter).collectList().block());
      print("count", client.count(filter).block());
      print("findKeys", client.findKeys(filter).collectList().block());
      print("query", client.query(filter).block().getItems());
      // update and merge both reuse first's key, and merge appends again after the updated text,
      // e.g. buy milk! again.
      print("update", client.update(new Note(first.key, first.text + "!")).block());
      print("merge", client.merge(new Note(first.key, "again")).block());
      print("put", client.put(new Note("extra", last.text + " too")).block());
      print("deleteByKey extra", client.deleteByKey("extra").block());
      // delete removes last by its key; with a single argument, last is the same note as first.
      print("delete " + last.key, client.delete(last).block());
      print("deleteAll " + filter, client.deleteAll(filter).collectList().block());
      // meta is taken from a service built directly over the store, not through the server.
      print("meta", new NoteService(store).meta().collectList().block());
    }
  }

  private static void print(String step, Object result) {
    System.out.println(step + ": " + result);
  }
}
