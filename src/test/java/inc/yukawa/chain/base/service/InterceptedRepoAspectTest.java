/*
 * Checks the order in which InterceptedRepoAspect runs its before and after hooks around each
 * store call. It also checks that a before hook yielding empty keeps the store from being called,
 * and that null keys are rejected before the store is reached. The anonymous subclass records each
 * hook it passes in hooks and then defers to the base hook, so the recorded list is the trace that
 * the tests compare.
 */
package inc.yukawa.chain.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import inc.yukawa.chain.base.example.NotesExample;
import inc.yukawa.chain.base.example.NotesExample.Note;
import inc.yukawa.chain.base.example.NotesExample.NoteFilter;
import inc.yukawa.chain.base.stubs.InMemoryRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

class InterceptedRepoAspectTest {

  private final InMemoryRepository<String, Note, NoteFilter> store = NotesExample.store();
  private final List<String> hooks = new ArrayList<>();
  private final NoteFilter buy = new NoteFilter("buy");

  /**
   * Overrides only the base hooks; an empty text or filter makes the before hooks yield empty.
   */
  private final InterceptedRepoAspect<String, Note, NoteFilter> aspect =
      new InterceptedRepoAspect<>(store) {
        @Override
        protected Mono<String> beforeLoad(String key) {
          hooks.add("beforeLoad " + key);
          return super.beforeLoad(key);
        }

        @Override
        protected Mono<NoteFilter> beforeRead(NoteFilter filter) {
          hooks.add("beforeRead");
          // An empty filter text stops the read path before the store.
          return filter.text().isEmpty() ? Mono.empty() : super.beforeRead(filter);
        }

        @Override
        protected Mono<Note> beforeWrite(Note note) {
          hooks.add("beforeWrite " + note);
          // An empty note text stops the write path before the store.
          return note.text.isEmpty() ? Mono.empty() : super.beforeWrite(note);
        }

        @Override
        protected Mono<Note> afterRead(Note note) {
          hooks.add("afterRead " + note);
          return super.afterRead(note);
        }

        @Override
        protected Mono<Note> afterWrite(Note note) {
          hooks.add("afterWrite " + note);
          return super.afterWrite(note);
        }
      };

  @Test
  void eachCallRunsItsBeforeHookTheStoreThenItsAfterHook() {
    aspect.create(new Note("a", "buy")).block();
    aspect.create(new Note("b", "tea")).block();
    aspect.merge(new Note("a", "milk")).block();
    aspect.load("a").block();
    aspect.count(buy).block();
    aspect.find(buy).blockLast();
    aspect.delete(new Note("a", "gone")).block();
    aspect.deleteByKey("b").block();
    // merge logs the given note on the way in and the stored, merged note on the way out; count
    // logs only beforeRead because it yields a number, not a note; delete and deleteByKey pass
    // beforeWrite or beforeLoad first and afterWrite on the removed note.
    assertEquals(List.of(
        "beforeWrite a=buy", "afterWrite a=buy",
        "beforeWrite b=tea", "afterWrite b=tea",
        "beforeWrite a=milk", "afterWrite a=buy milk",
        "beforeLoad a", "afterRead a=buy milk",
        "beforeRead",
        "beforeRead", "afterRead a=buy milk",
        "beforeWrite a=gone", "afterWrite a=buy milk",
        "beforeLoad b", "afterWrite b=tea"), hooks);
    // Every note has been removed, so reading straight from the store with an empty filter, which
    // matches all, finds nothing.
    assertNull(store.read(new NoteFilter("")).block());
  }

  @Test
  void emptyBeforeHookSkipsTheStore() {
    store.put(new Note("a", "buy")).block();
    // The empty text stops the update before the store, so the result is empty and a=buy stays as
    // it was.
    assertNull(aspect.update(new Note("a", "")).block());
    assertNull(aspect.count(new NoteFilter("")).block());
    assertEquals("a=buy", store.load("a").block().toString());
    assertEquals(List.of("beforeWrite a=", "beforeRead"), hooks);
  }

  @Test
  void nullArgumentFailsBeforeTheStore() {
    store.put(new Note(null, "kept")).block();
    // The NullPointerException comes from the call itself, not from the returned Mono, so
    // assertThrows needs no block.
    assertThrows(NullPointerException.class, () -> aspect.load(null));
    assertThrows(NullPointerException.class, () -> aspect.deleteByKey(null));
    // The store accepts a null key, so the note kept under null shows that the aspect never
    // reached the store.
    assertEquals("null=kept", store.load(null).block().toString());
  }
}
