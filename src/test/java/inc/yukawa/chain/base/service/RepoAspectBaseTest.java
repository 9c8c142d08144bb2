/*
 * Checks that RepoAspectBase with no hooks overridden passes every call through to the store, and
 * that create runs the key function only for a note that has no key. The anonymous subclass gives
 * every new keyless note the key new.
 */
package inc.yukawa.chain.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import inc.yukawa.chain.base.example.NotesExample;
import inc.yukawa.chain.base.example.NotesExample.Note;
import inc.yukawa.chain.base.example.NotesExample.NoteFilter;
import inc.yukawa.chain.base.stubs.InMemoryRepository;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepoAspectBaseTest {

  @Test
  void eachCallReachesTheStoreAndCreateAssignsOnlyMissingKeys() {
    InMemoryRepository<String, Note, NoteFilter> store = NotesExample.store();
    RepoAspectBase<String, Note, NoteFilter> aspect =
        new RepoAspectBase<>(store, note -> note.key = "new") {
        };
    NoteFilter buy = new NoteFilter("buy");
    assertEquals("new=buy milk", aspect.create(new Note(null, "buy milk")).block().toString());
    // A note that already has key b keeps it.
    assertEquals("b=buy tea", aspect.create(new Note("b", "buy tea")).block().toString());
    aspect.put(new Note("c", "call")).block();
    aspect.update(new Note("c", "buy bread")).block();
    // merge appends to the note created under key new, giving new=buy milk now.
    aspect.merge(new Note("new", "now")).block();
    assertEquals("new=buy milk now", aspect.load("new").block().toString());
    // read returns the first match in insertion order.
    assertEquals("new=buy milk now", aspect.read(buy).block().toString());
    assertEquals("[new=buy milk now, b=buy tea, c=buy bread]",
        aspect.find(buy).collectList().block().toString());
    assertEquals(3L, aspect.count(buy).block());
    assertEquals(List.of("new", "b", "c"), aspect.findKeys(buy).collectList().block());
    assertEquals(3, aspect.query(buy).block().getItems().size());
    assertEquals("b=buy tea", aspect.deleteByKey("b").block().toString());
    assertEquals("c=buy bread", aspect.delete(new Note("c", null)).block().toString());
    // Only new remains once b and c are deleted.
    assertEquals(List.of("new"), store.findKeys(buy).collectList().block());
  }
}
