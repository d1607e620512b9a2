package ads_mobile_sdk;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.feature.historylist.HistoryListPresenterImpl;
import com.valtavo.lib.feature.historylist.HistoryListView;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The app's Rx consumer. Mode 13: the reloaded servers after a history pick; opens the dashboard with the picked
 * server when it is still in the list (its details for a free user when it is now PRO), else openDashboard(null)
 * ("not available").
 */
public final class sv3 implements Consumer<List<Server>> {
    private final Object target;
    private final Object value;

    /** Only mode 13 is used. */
    public sv3(int mode, Object target, Object value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public void accept(List<Server> servers) {
        HistoryListPresenterImpl presenter = (HistoryListPresenterImpl) target;
        if (!presenter.isBound()) return;
        String ip = ((Server) value).getIp();
        for (Server server : servers) {
            if (ip.equals(server.getIp())) {
                if (presenter.status == Status.FREE && server.getStatus() != Status.FREE) {
                    ((HistoryListView) presenter.view).showServerDetails(server);
                } else {
                    ((HistoryListView) presenter.view).openDashboard(server.getIp());
                }
                return;
            }
        }
        ((HistoryListView) presenter.view).openDashboard(null);
    }
}
