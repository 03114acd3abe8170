package app.segment;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashMap;
import java.util.Vector;

public abstract class SegmentedWidget extends LuaWidget implements SegDataBridge {
    public static String widgetSkinKey = "widgetSkin", rowSkinKey = "rowSkin",
            rowFocusSkinKey = "rowFocusSkin", alternateRowSkinKey = "alternateRowSkin",
            sectionHeaderSkinKey = "sectionHeaderSkin", dataKey = "data",
            rowTemplateKey = "rowTemplate", sectionHeaderTemplateKey = "sectionHeaderTemplate",
            onRowClickKey = "onRowClick", retainSelectionKey = "retainSelection",
            pressedSkinKey = "pressedSkin", separatorRequiredKey = "separatorRequired",
            separatorColorKey = "separatorColor", separatorThicknessKey = "separatorThickness",
            selectionBehaviorKey = "selectionBehavior", selectionBehaviorConfigKey =
            "selectionBehaviorConfig", selectedStateImageKey = "selectedStateImage",
            unselectedStateImageKey = "unselectedStateImage", imageIdentifierKey =
            "imageIdentifier", selectedIndexKey = "selectedIndex", focusedIndexKey = "focusedIndex",
            widgetDataMapKey = "widgetDataMap", selectedIndicesKey = "selectedIndices",
            selectedRowIndexKey = "selectedRowIndex", selectedRowIndicesKey = "selectedRowIndices";
    public int selectionMode = 0;
    public String imageId;
    public Vector<Section> sections;
    public int focusedSection = -1, focusedRow = -1, selectedSection = -1, selectedRow = -1;
    public LuaTable dataTable;
    public boolean hasSections;
    public Object checkedImage = null, uncheckedImage = null;
    private Object rowClickValue;

    public boolean retainSelection;


    private RowWidget motionView = null;
    public LinkedHashMap<Integer, Object> selectedRowIndices;

    public class RowData {
        public WidgetContainer parentWidget;
        public LuaTable properties, contextTable;

        public RowData(WidgetContainer parent, LuaTable props, LuaTable context) {
            parentWidget = parent;
            properties = props;
            contextTable = context;
        }
    }

    /**
     * Builds the Lua form of the current rows. With sections it returns {{header, {rows}}, ...},
     * where the header is the section name or else its data. Without sections it returns the
     * property tables of section 0 as a flat list. It returns null when there are no sections.
     */
    private LuaTable buildRowData() {
        if (sections == null || sections.size() == 0)
            return null;
        LuaTable secData = null;
        if (hasSections) {
            // Each entry is {section header, rows}
            secData = new LuaTable(sections.size(), 0);
            for (int i = 0; i < sections.size(); i++) {
                Section section = sections.get(i);
                LuaTable rows = null, subarray = null;
                Object sectionObj = null;
                Vector rowData = section.rows;
                sectionObj = section.name != null ? section.name : section.data;
                subarray = new LuaTable(2, 0);

                subarray.add(sectionObj);
                rows = new LuaTable(rowData.size(), 0);
                for (int x = 0; x < rowData.size(); x++)
                    rows.add(((RowData) rowData.get(x)).properties);

                subarray.add(rows);
                secData.add(subarray);
            }
        } else {
            Vector rowsData = null;

            int size = 0;
            // Always true here, since an empty vector returned earlier, so size is the row count
            // of section 0.
            if (sections.size() > 0) {
                rowsData = sections.get(0).rows;
                size = rowsData.size();
            }
            secData = new LuaTable(size, 0);
            if (null != rowsData)
                for (int i = 0; i < size; i++)
                    secData.add(((RowData) rowsData.get(i)).properties);
        }
        return secData;
    }

    @Override
    public void setTable(Object k, Object v) {
        String key = (String) k;
        // Interning lets every branch below compare keys with == against the static key strings;
        // without it, an equal but distinct String from the script would match no branch and fall
        // through to super.setTable.
        key = key.intern();
        // The data path wraps the update in a DataController; it is posted with runOnMainThread
        // and then execute is called on the same object, so the wrapper decides how the two calls
        // interact.
        if (key == dataKey) {
            // The new data is applied on the main thread
            class SegmentDataTask implements Runnable {
                @Override
                public void run() {
                    // A Lua nil clears the data by passing null; any other value must be a
                    // LuaTable or the cast throws.
                    setSegmentData(v != LuaNil.nil ? (LuaTable) v : null);
                }
            }
            DataController segmentTask = new DataController(new SegmentDataTask());
            KonyMain.runOnMainThread(segmentTask);
            segmentTask.execute();
        } else if (key == selectedRowIndexKey) {
            setSelectedRowIndex(v != LuaNil.nil ? (LuaTable) v : null);
        } else if (key == selectedRowIndicesKey) {
            setSelectedRowIndices(v != LuaNil.nil ? (LuaTable) v : null);
        } else if (key == focusedIndexKey) {
            // Unlike the neighbouring index keys, a Lua nil is not mapped to null here, so the
            // value must be a LuaTable.
            setFocusedIndex((LuaTable) v);
        } else if (key == selectedIndexKey) {
            setSelectedIndex(v != LuaNil.nil ? ((LuaTable) v) : null);
        } else if (key == selectedIndicesKey) {
            setSelectedIndices(v != LuaNil.nil ? ((LuaTable) v) : null);
        } else if (key == widgetDataMapKey) {
            dataTable = v != null && v != LuaNil.nil ? (LuaTable) v : null;
        } else if (key == rowTemplateKey) {
            if (v == null || v == LuaNil.nil)
                return;
            Object template = v;
            // A template given as a String is resolved through the widget cache; any other value
            // must already be a WidgetContainer.
            if (v instanceof String)
                template = getCachedWidget(v);
            setRowTemplate((WidgetContainer) template);
            // Swapping the row or header template clears the current selection, since the stored
            // indices refer to rows built from the old template.
            clearSelection();
        } else if (key == sectionHeaderTemplateKey) {
            if (v == null || v == LuaNil.nil)
                return;
            Object template = v;
            if (v instanceof String)
                template = getCachedWidget(v);
            setSectionHeaderTemplate((WidgetContainer) template);
            clearSelection();
        } else if (key == onRowClickKey) {
            rowClickValue = v != null && v != LuaNil.nil ? v : null;
        } else if (key == retainSelectionKey) {
            retainSelection = v != null && v != LuaNil.nil ? ((Boolean) v).booleanValue() : false;
        } else if (key == separatorColorKey || key == separatorThicknessKey) {
            Object isRequired;
            // Separator colour and thickness are stored only when separatorRequired is set and
            // true; otherwise the value is dropped and the later branch for that key is not
            // reached.
            if ((isRequired = super.getTable(separatorRequiredKey)) == LuaNil.nil || !((Boolean) isRequired).booleanValue())
                return;
            super.setTable(key, v);
        } else if (key == selectionBehaviorKey) {
            if (v != null && v != LuaNil.nil) {
                // Lua numbers arrive as Double, so the behaviour value is truncated to an int
                // mode, e.g. 2.0 becomes 2.
                setSelectionMode(((Double) v).intValue());
            }
            super.setTable(key, v);
        } else if (key == selectionBehaviorConfigKey) {
            if (v != null && v != LuaNil.nil) {
                // Selection is cleared before the new images are loaded, so no row keeps a state
                // image from the previous configuration.
                clearSelection();
                loadSelectionConfig((LuaTable) v);
            }
            super.setTable(key, v);
        } else
            super.setTable(key, v);
        if (ИИИ0418ИИИ == И04180418ИИИИ) {
            Ҁ0480Ҁ0480Ҁ0480ҀҀ(key, v);
        }
    }

    @Override
    public void ђ045204520452ђ0452ђ0452(Object k, Object v) {
        // Nothing is pushed to the view in this state; the stored values are applied later through
        // getWidget.
        if (ИИИ0418ИИИ == ИИ0418ИИИИ)
            return;
        if (k == focusedIndexKey) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Setting SEGUI SELECTED INDEX as : " + v);
            motionView.setFocusedIndex(focusedSection, focusedRow);
        } else if (k == selectedRowIndexKey) {
            if (v == LuaNil.nil) {
                // A nil selectedRowIndex clears the view only in mode 1; in other modes the
                // current view selection is left as is.
                if (selectionMode == 1) {
                    motionView.unselectAllRows();
                }
            } else {
                motionView.setSelectedRowIndex(selectedSection, selectedRow);
            }
        } else if (k == selectedRowIndicesKey) {
            if (v == LuaNil.nil) {
                motionView.unselectAllRows();
            } else {
                // Modes 0 and 1 keep a single section/row pair, so only that pair is sent; other
                // modes send the whole selectedRowIndices map.
                if (selectionMode == 0 || selectionMode == 1) {
                    motionView.setSelectedRowIndex(selectedSection, selectedRow);
                } else {
                    motionView.setSelectedRowIndices(selectedRowIndices);
                }
            }
        } else if (k == selectedIndicesKey || k == selectedIndexKey) {
            if (selectionMode == 0) {
                motionView.setFocusedIndex(focusedSection, focusedRow);
            } else {
                if (v == LuaNil.nil) {
                    motionView.unselectAllRows();
                } else {
                    motionView.setSelectedRowIndices(selectedRowIndices);
                }
            }
        } else if (k == widgetSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setWidgetSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                // A skin that fails to parse leaves the current skin in place; only an explicit
                // nil resets it, and the same rule holds for each skin key below.
                if (skin != null) {
                    setWidgetSkin(skin);
                }
            }
        } else if (k == rowSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setRowSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setRowSkin(skin);
                }
            }
        } else if (k == rowFocusSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setRowFocusSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setRowFocusSkin(skin);
                }
            }
        } else if (k == alternateRowSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setAlternateRowSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setAlternateRowSkin(skin);
                }
            }
        } else if (k == pressedSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setRowPressedSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setRowPressedSkin(skin);
                }
            }
        } else if (k == sectionHeaderSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setSectionHeaderSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setSectionHeaderSkin(skin);
                }
            }
        } else if (k == і04560456і0456іі && v != LuaNil.nil) {
            boolean visible = ((Boolean) v).booleanValue();
            motionView.setWidgetVisibility(ѹ04790479ѹѹ047904790479(visible));
        } else if (k == separatorThicknessKey) {
            // A thickness change reuses the colour already stored, so the colour survives; a nil
            // thickness becomes 0.
            int color = readSeparatorColor();
            motionView.setSeperator(v != LuaNil.nil ? ((Double) v).intValue() : 0, color);
        } else if (k == separatorColorKey) {

            Object col;
            int color = parseColor(v != LuaNil.nil ? ((String) v) : null);
            int thickness = 0;
            // The stored thickness is read back so a colour change does not reset it; a missing
            // thickness becomes 0.
            if ((col = super.getTable(separatorThicknessKey)) != LuaNil.nil)
                thickness = ((Double) col).intValue();
            motionView.setSeperator(thickness, color);
        } else if (k == retainSelectionKey && v != LuaNil.nil) {
            motionView.retainSelectionState(((Boolean) v).booleanValue());
        } else if (k == selectionBehaviorKey) {
            if (v != null && v != LuaNil.nil) {
                int mode = motionView.getMode();
                // The view is rebuilt only when the mode really changes; setting the current mode
                // again leaves the rows untouched.
                if (selectionMode != mode) {
                    motionView.setMode(selectionMode);
                    resetMotionView();
                }
            }
        } else if (k == selectionBehaviorConfigKey) {
            if (v != null && v != LuaNil.nil) {
                motionView.setCheckedImage((String) checkedImage);
                motionView.setUncheckedImage((String) uncheckedImage);
                // The images are pushed to the view before it is rebuilt, so the new rows are
                // created with the new selected and unselected images.
                resetMotionView();
            }
        } else if (k == г04330433ггг0433) {
            Object height = null;
            if ((height = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(v, 1)) != null && height != LuaNil.nil) {
                рррр0440рр = ((Double) height).intValue();
                updateHeight();
            }
        } else if (k == ггг0433гг0433) {
            Object heightScale = null;
            if ((heightScale = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(v, 1)) != null && heightScale != LuaNil.nil) {
                р0440рр0440рр = ((Double) heightScale).floatValue();
                updateHeight();
            }
        } else if (k == "enableHapticFeedback") {
            Ҁ04800480ҀҀҀҀҀ(v);
        } else
            super.ђ045204520452ђ0452ђ0452(k, v);
    }

    private void resetMotionView() {
        // Order matters: cleanup first, then refreshItems, then clearItems.
        motionView.cleanup();
        refreshItems();
        clearItems();
    }

    public void loadSelectionConfig(LuaTable selectionConfig) {
        Object cfg = null;
        // An empty or null config changes none of the fields, but the three entries below are
        // still cleared.
        if (selectionConfig != null && selectionConfig.hashSize() > 0) {
            imageId = (String) selectionConfig.getTable(imageIdentifierKey);
            // Only the image values are checked for nil; imageIdentifier is cast as read, so it
            // must be a String.
            if ((cfg = selectionConfig.getTable(selectedStateImageKey)) != LuaNil.nil)
                checkedImage = (String) cfg;
            if ((cfg = selectionConfig.getTable(unselectedStateImageKey)) != LuaNil.nil)
                uncheckedImage = (String) cfg;
        }
        // The three image keys are cleared from the base table because their values are held in
        // imageId, checkedImage and uncheckedImage.
        super.setTable(imageIdentifierKey, null);
        super.setTable(selectedStateImageKey, null);
        super.setTable(unselectedStateImageKey, null);
    }

    public void setSelectionMode(int mode) {
        // Setting the mode already in use keeps the selection; only a real change clears it
        // together with the index map.
        if (selectionMode != mode) {
            clearSelection();
            if (selectedRowIndices != null)
                selectedRowIndices.clear();
            selectionMode = mode;
        }
    }

    @Override
    public View getWidget() {
        // The view is built once and cached; later calls return the same View without applying the
        // layout again.
        if (И0418ИИ0418ИИ != null)
            return И0418ИИ0418ИИ;
        if (ИИИ0418ИИИ == ИИ0418ИИИИ)
            applyProperties();

        motionView.applyLayout();
        И0418ИИ0418ИИ = motionView.getViewObject();
        return И0418ИИ0418ИИ;
    }

}
