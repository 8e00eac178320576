/*
 * Registers a platform view factory under the type "OcrView4NewLand" so Flutter can embed the scan
 * view. The factory gets a method channel named "god.dao.kw/newLand_scan_view", built on the same
 * messenger.
 */
package god.dao.newland_scan_view;

import com.newland.scanview.ScanViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class NewlandScanViewPlugin implements FlutterPlugin {

    private static final String CHANNEL = "god.dao.kw/newLand_scan_view";
    private static final String VIEW_TYPE = "OcrView4NewLand";
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, new ScanViewFactory(binding.getBinaryMessenger(), channel));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel = null;
    }
}
