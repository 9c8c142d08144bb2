/*
 * Checks the default methods of RepoAspect against an anonymous implementation that supplies only
 * query, create, put and deleteByKey and logs the last three in calls. The tests expect find,
 * count and findKeys to come from query, edit to choose create or put by whether the note has a
 * key, and delete and deleteAll to go through deleteByKey. Methods left unimplemented are expected
 * to throw UnsupportedOperationException. fill seeds three notes straight into the store before
 * each test.
 */
package inc.yukawa.chain.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.example.NotesExample;
import inc.yukawa.chain.base.example.NotesExample.Note;
import inc.yukawa.chain.base.example.NotesExample.NoteFilter;
import inc.yukawa.chain.base.stubs.InMemoryRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

class RepoAspectTest {

  private final InMemoryRepository<String, Note, NoteFilter> store = NotesExample.store();
  private final List<String> calls = new ArrayList<>();
  private final NoteFilter buy = new NoteFilter("buy");

  /**
   * Implements query, create, put and deleteByKey; the rest are RepoAspect's defaults.
   */
  private final RepoAspect<String, Note, NoteFilter> aspect = new RepoAspect<>() {
    @Override
    public Mono<QueryResult<Note>> query(NoteFilter filter) {
      // query is not logged, so calls holds only the writes.
      return store.query(filter);
    }

    @Override
    public Mono<Note> create(Note note) {
      calls.add("create");
      return store.create(note);
    }

    @Override
    public Mono<Note> put(Note note) {
      calls.add("put");
      return store.put(note);
    }

    @Override
    public Mono<Note> deleteByKey(String key) {
      calls.add("deleteByKey " + key);
      return store.deleteByKey(key);
    }
  };

  @BeforeEach
  void fill() {
    store.put(new Note("a", "buy milk")).block();
    store.put(new Note("b", "call mom")).block();
    store.put(new Note("c", "buy bread")).block();
  }

  @Test
  void queryAloneGivesFindCountAndFindKeys() {
    // Only query is implemented, so these results must come from its items: a and c contain buy, b
    // does not.
    assertEquals("[a=buy milk, c=buy bread]", aspect.find(buy).collectList().block().toString());
    assertEquals(2L, aspect.count(buy).block());
    assertEquals(List.of("a", "c"), aspect.findKeys(buy).collectList().block());
  }

  @Test
  void editCreatesWithoutKeyAndPutsWithKey() {
    aspect.edit(new Note(null, "new")).block();
    aspect.edit(new Note("b", "call dad")).block();
    assertEquals(List.of("create", "put"), calls);
    // edit with a null note is expected to throw UnsupportedOperationException.
    assertThrows(UnsupportedOperationException.class, () -> aspect.edit(null));
  }

  @Test
  void deleteAndDeleteAllGoThroughDeleteByKey() {
    assertEquals("b=call mom", aspect.delete(new Note("b", null)).block().toString());
    // deleteAll removes each match by key in the order that query lists them, a then c, and emits
    // the removed notes.
    assertEquals("[a=buy milk, c=buy bread]",
        aspect.deleteAll(buy).collectList().block().toString());
    assertEquals(List.of("deleteByKey b", "deleteByKey a", "deleteByKey c"), calls);
    // b was deleted earlier, so the empty filter, which matches all, finds nothing left.
    assertEquals(0L, store.count(new NoteFilter("")).block());
  }

  @Test
  void callsNobodyImplementedThrow() {
    // load is not implemented here, so the default throws.
    assertThrows(UnsupportedOperationException.class, () -> aspect.load("a"));
    // The message names the interface and method and ends with the given note's toString form.
    assertEquals("RepoAspect.merge: @toDo a=x", assertThrows(UnsupportedOperationException.class,
        () -> aspect.merge(new Note("a", "x"))).getMessage());
  }
}
