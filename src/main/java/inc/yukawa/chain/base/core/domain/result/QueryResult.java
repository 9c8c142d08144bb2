package inc.yukawa.chain.base.core.domain.result;

import java.util.List;

/**
 * items answering a query
 *
 * @param <V> item type
 */
public class QueryResult<V> {

  private List<V> items;

  public QueryResult() {
  }

  public QueryResult(List<V> items) {
    this.items = items;
  }

  public List<V> getItems() {
    return items;
  }

  public void setItems(List<V> items) {
    this.items = items;
  }
}
