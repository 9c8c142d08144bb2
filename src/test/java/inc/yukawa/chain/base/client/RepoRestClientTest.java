/*
 * Drives a RepoRestClient end to end against the stub RepoServer, which serves the notes aspect
 * over the in-memory store on a loopback port. The tests check the result of each CRUD call and
 * how a failing call reaches the caller. The field initialisers give each test its own store,
 * server and client, and the server is closed after each test so its port is released.
 */
package inc.yukawa.chain.base.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import inc.yukawa.chain.base.example.NotesExample;
import inc.yukawa.chain.base.example.NotesExample.Note;
import inc.yukawa.chain.base.example.NotesExample.NoteClient;
import inc.yukawa.chain.base.example.NotesExample.NoteFilter;
import inc.yukawa.chain.base.stubs.InMemoryRepository;
import inc.yukawa.chain.base.stubs.RepoServer;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

class RepoRestClientTest {

  /**
   * The store is held apart from the server so a test can check what was really written, without
   * going through the aspect or HTTP.
   */
  private final InMemoryRepository<String, Note, NoteFilter> store = NotesExample.store();
  private final RepoServer<Note, NoteFilter> server =
      new RepoServer<>(NotesExample.aspect(store), Note.class, NoteFilter.class);
  private final NoteClient client = new NoteClient(WebClient.create(server.baseUrl()));
  private final NoteFilter buy = new NoteFilter("buy");

  @AfterEach
  void stop() {
    server.close();
  }

  @Test
  void readsAndWritesThroughTheServer() {
    // A null key lets the aspect's counter number the note, giving note-1 here and note-2 on the
    // next line, so the order of these two creates fixes the keys that the later assertions use.
    assertEquals("note-1=buy milk", client.create(new Note(null, "buy milk")).block().toString());
    assertEquals("note-2=call mom", client.create(new Note(null, "call mom")).block().toString());
    // put keeps the given key b, so no number is taken from the counter.
    assertEquals("b=buy bread", client.put(new Note("b", "buy bread")).block().toString());
    assertEquals("note-1=buy milk", client.load("note-1").block().toString());
    // An unknown key gets an empty reply, which the client is expected to surface as an empty
    // Mono, so block yields null.
    assertNull(client.load("none").block());
    // The filter matches by substring and results keep insertion order, so note-1 comes before b,
    // and note-2 is left out because call mom lacks buy.
    assertEquals("[note-1=buy milk, b=buy bread]",
        client.find(buy).collectList().block().toString());
    assertEquals(2L, client.count(buy).block());
    assertEquals(List.of("note-1", "b"), client.findKeys(buy).collectList().block());
    assertEquals("b=buy bread", client.query(buy).block().getItems().get(1).toString());
    assertEquals("note-2=call dad", client.update(new Note("note-2", "call dad")).block().toString());
    // merge appends the given text to the stored one, so buy bread plus now becomes buy bread now.
    assertEquals("b=buy bread now", client.merge(new Note("b", "now")).block().toString());
    assertEquals("note-2=call dad", client.deleteByKey("note-2").block().toString());
    // delete goes by key only, so a null text still removes b and returns the stored note.
    assertEquals("b=buy bread now", client.delete(new Note("b", null)).block().toString());
    assertEquals("[note-1=buy milk]", client.deleteAll(buy).collectList().block().toString());
    // An empty filter matches every note, since every string contains the empty string, so a count
    // of zero means the store is empty.
    assertEquals(0L, store.count(new NoteFilter("")).block());
  }

  @Test
  void failingCallsArriveAsErrorSignals() {
    // The second create of key a fails because the key is taken, and the update fails because none
    // is unknown; the server answers 400 for each, which the client is expected to raise as
    // BadRequest on block.
    client.put(new Note("a", "buy")).block();
    assertThrows(WebClientResponseException.BadRequest.class,
        () -> client.create(new Note("a", "again")).block());
    assertThrows(WebClientResponseException.BadRequest.class,
        () -> client.update(new Note("none", "x")).block());
    // The failed create must leave the first note as it was.
    assertEquals("a=buy", store.load("a").block().toString());
  }
}
