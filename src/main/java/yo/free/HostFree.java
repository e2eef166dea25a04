/*
 * Host constructed for the free edition, HostModel.Edition.FREE.
 */
package yo.free;

import yo.host.Host;
import yo.host.model.HostModel;

public class HostFree extends Host {
    public HostFree() {
        super(HostModel.Edition.FREE);
    }
}
