package inc.yukawa.chain.base.core.domain.info;

import java.util.List;

/**
 * host, port and store names where a repository's data is held
 */
public record HostStoreInfo(String host, int port, List<String> storeNames) {
}
