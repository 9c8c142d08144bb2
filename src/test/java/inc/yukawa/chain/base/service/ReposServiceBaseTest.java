/*
 * Checks that a NoteService over the in-memory store reports the store's info through meta:
 * exactly one entry, whose store names are just notes, the name given in NotesExample.store.
 */
package inc.yukawa.chain.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import inc.yukawa.chain.base.core.domain.info.HostStoreInfo;
import inc.yukawa.chain.base.example.NotesExample;
import inc.yukawa.chain.base.example.NotesExample.NoteService;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReposServiceBaseTest {

  @Test
  void metaEmitsTheStoresInfo() {
    List<HostStoreInfo> meta = new NoteService(NotesExample.store()).meta().collectList().block();
    assertEquals(List.of("notes"), meta.get(0).storeNames());
    assertEquals(1, meta.size());
  }
}
