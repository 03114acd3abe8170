package app.segment;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class ListWidget extends LuaWidget
		implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, ScrollingData {

	/**
	 * Rows use kind 101 and the fallback template uses kind 100.
	 */
	private static final String SEGUI_TEMPLATE_KEY = "template";
	private static final int SEG_ROW_TEMPLATE = 101;
	private static final int SEG_FALLBACK_TEMPLATE = 100;
	public static String selectedStateImageKey = "selectedStateImage";
	public static String unselectedStateImageKey = "unselectedStateImage";
	public static String imageIdentifierKey = "imageIdentifier";
	private ListConfig config;
	private LayoutHelper layoutHelper;
	private String imageIdentifier;

	private Object selectedImage = null;
	private Object unselectedImage = null;

	// Guarded by pendingKeysLock
	private LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
	private Object pendingKeysLock = new Object();

	private Vector<Viewport> sections = new Vector<>(1);

	//Fall back template
	private SegmentRowData fallbackTemplate = null;

	//Default row template
	private SegmentRowData defaultTemplate = null;
	
	private ArrayList<LuaWidget> widgets;

	private Map<LuaWidget.LuaWidget$ϔνϔνϔνν, HashSet<String>> sectionMap = null;


	private boolean applyTextMatch(LuaWidget subWidget, Hashtable row, Object matchChildId, String filterString, int selectionMode, boolean matchCase){
		if(isTextWidget(subWidget)){
			String value = null;
			// The row child is either the text itself or a table holding it under the key the
			// sub-widget returns. Any other shape gives no match.
			Object rowChild = row.get(matchChildId);
			if (rowChild instanceof String) {
				value = (String) rowChild;
			} else if (rowChild instanceof LuaTable) {
				Object temp = ((LuaTable) rowChild).getTable(subWidget.Ѡ04600460Ѡ0460Ѡ0460Ѡ());
				if (temp instanceof String) {
					value = (String) temp;
				}
			}
			if(null != value){
				if(matchCase){
					return matchValue(filterString,value, selectionMode);
				}else{
					// Both sides are lower-cased, so a case-insensitive match needs no other
					// handling.
					return matchValue(filterString.toLowerCase(),value.toLowerCase(), selectionMode);
				}
			}
		}
		return false;
	}
	
	private boolean applyTableMatch(LuaWidget subWidget, Hashtable row, Object matchChildId, LuaTable value, int selectionMode){
		if(value.size() == 0){
			return false;
		}
		// A table value can match only when isSectionType accepts the mode. An empty table never
		// matches.
		if(!this.isSectionType(selectionMode)){
			return false;
		}
		// Comparing with == works here because intern() returns the same instance as the string
		// literal.
		if (subWidget != null && subWidget.getType().intern() == "Calendar") {
			CalendarWidget cal = (CalendarWidget) (Object) subWidget;
			int[] datesToCompare = cal.getDateComponents(value);
			if (datesToCompare != null) {
				Object rowChild = row.get(matchChildId);
				if (rowChild instanceof LuaTable) {
					int[] rowDateArray = cal.getDateComponents((LuaTable) rowChild);
					if (rowDateArray == null) {
						Object temp = ((LuaTable) rowChild).getTable(subWidget.Ѡ04600460Ѡ0460Ѡ0460Ѡ());
						if (temp instanceof LuaTable) {
							rowDateArray = cal.getDateComponents((LuaTable) temp);
						}
					}
					if(rowDateArray != null){
						Calendar rowDate = Calendar.getInstance();
						// Both dates are set on the same Calendar, so they share its time of day
						// and only the date differs. Index 2 is the year, 1 the month and 0 the
						// day, as Calendar.set(year, month, day) expects.
						rowDate.set(rowDateArray[2], rowDateArray[1], rowDateArray[0]);
						long rowTime = rowDate.getTimeInMillis();
						rowDate.set(datesToCompare[2], datesToCompare[1], datesToCompare[0]);
						long widgetTime = rowDate.getTimeInMillis();
						// The widget date is the filter and the row date is the value. Mode 6
						// therefore keeps rows whose date is later than the widget's date.
						return matchValue(widgetTime + "",rowTime + "", selectionMode);
						
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Only Label, Button, TextBox2 and TextArea2 count as text widgets.
	 */
	private boolean isTextWidget(LuaWidget subWidget){
		if(null != subWidget){
			String wd = subWidget.getType();
			if (wd.intern() == "Label"){
				return true;
			}else if(wd.intern() == "Button"){
				return true;
			}else if(wd.intern() == "TextBox2"){
				return true;
			}else if(wd.intern() == "TextArea2"){
				return true;
			}
		}
		return false;
	}
	
	// Modes 6 to 11 compare numerically; non-numeric values and unknown modes fall back to a contains match.
	private boolean matchValue(String filterString, String value, int selectionMode) {
		// Modes 1 to 5 are starts with, ends with, not contains, not starts with and not ends
		// with. Modes 6 to 11 are >, >=, <, <=, == and != with the row value on the left. For
		// example, mode 6 with filter "10" and value "12.5" matches.
		switch (selectionMode) {
		case 1:
			if (value.startsWith(filterString)) {
				return true;
			}
			return false;
		case 2:
			if (value.endsWith(filterString)) {
				return true;
			}
			return false;
		case 3:
			if (!value.contains(filterString)) {
				return true;
			}
			return false;
		case 4:
			if (!value.startsWith(filterString)) {
				return true;
			}
			return false;
		case 5:
			if (!value.endsWith(filterString)) {
				return true;
			}
			return false;
		case 6:
			if (CommonUtil.Ч04270427ЧЧ0427Ч0427(filterString) && CommonUtil.Ч04270427ЧЧ0427Ч0427(value)) {
				if (Double.parseDouble(value) > Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 7:
			if (CommonUtil.Ч04270427ЧЧ0427Ч0427(filterString) && CommonUtil.Ч04270427ЧЧ0427Ч0427(value)) {
				if (Double.parseDouble(value) >= Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 8:
			if (CommonUtil.Ч04270427ЧЧ0427Ч0427(filterString) && CommonUtil.Ч04270427ЧЧ0427Ч0427(value)) {
				if (Double.parseDouble(value) < Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 9:
			if (CommonUtil.Ч04270427ЧЧ0427Ч0427(filterString) && CommonUtil.Ч04270427ЧЧ0427Ч0427(value)) {
				if (Double.parseDouble(value) <= Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 10:
			if (CommonUtil.Ч04270427ЧЧ0427Ч0427(filterString) && CommonUtil.Ч04270427ЧЧ0427Ч0427(value)) {
				if (Double.parseDouble(value) == Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 11:
			if (CommonUtil.Ч04270427ЧЧ0427Ч0427(filterString) && CommonUtil.Ч04270427ЧЧ0427Ч0427(value)) {
				if (Double.parseDouble(value) != Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		default:
			break;
		}
		if (value.contains(filterString)) {
			return true;
		}
		return false;
	}

	// Set the Default template of the Segmented Widget.
	private void setDefaultTemplate(SegmentRowData template, SegmentRowData widg) {
		defaultTemplate = template;
		defaultTemplate.setTemplateKind(SEG_ROW_TEMPLATE);
		if (widg != null) {
			KonyMain.getVM().нн043Dн043Dнн043D(this, widg);
		}
		KonyMain.getVM().н043D043D043D043D043D043Dн(this, template);
	}

	/**
	 * Resolves the row template named in the given row properties, falling back
	 * to the default template.
	 */
	private SegmentRowData resolveTemplate(Hashtable rowProps) {
		
		// A template given by name is resolved and written back into rowProps, so later lookups on
		// the same row get the object, not the name.
		Object template = rowProps.get(SEGUI_TEMPLATE_KEY);
		if (template instanceof String) {
			template = getCachedValue(template);
			rowProps.put(SEGUI_TEMPLATE_KEY, template);
		}
		SegmentRowData segwidget = defaultTemplate;
		
		// A template that is nil, not a SegmentRowData, or the same as the default keeps the
		// default. Only other templates are recorded in widgets and get their keys applied.
		if (template != null && template != LuaNil.nil && template instanceof SegmentRowData && template != segwidget) {
			if(null == widgets){
				widgets = new ArrayList<LuaWidget>();
			}

			segwidget = (SegmentRowData) template;
			widgets.add(segwidget);

			segwidget.setTemplateKind(ListWidget.SEG_ROW_TEMPLATE);
			applyWidgetKeys(segwidget);
		}

		// segwidget is null only when there is no default template and the row names no usable
		// one.
		if(null != segwidget) {
			if (sectionMap != null) {
				bindWidgetData(segwidget, rowProps);
			}
			segwidget.setLayoutHelper(layoutHelper);
		}
		return segwidget;
	}

	/**
	 * Replaces the default template in every row that uses it with the new
	 * template and refreshes the keys of the other templates.
	 */
	private void rebuildSections(SegmentRowData newSection) {
		// Pending keys are cleared under their lock before any template changes, so no key from
		// the old templates survives.
		synchronized (pendingKeysLock) {
			pendingKeys.clear();
		}
		
		int size = (sections != null) ? sections.size() : 0;
		for (int i = 0; i < size; i++) {
			Viewport section = sections.get(i);
			RowConfig sectionConfig = section.config;
			if(null != sectionConfig && sectionConfig.adapter != null){
				if( sectionConfig.adapter != fallbackTemplate){
					applyWidgetKeys(sectionConfig.adapter);
				}
			}
			Vector rows = section.rows;
			int rowCount = rows.size();
			for (int r = 0; r < rowCount; r++) {
				RowConfig rowSection = ((RowListener) rows.get(r)).config;
				// Rows on the old default move to the new template. Every row's pageSize is then
				// recomputed against its final adapter.
				if( rowSection.adapter == defaultTemplate){
					rowSection.adapter = newSection;
				}else if( null != rowSection.adapter){
					applyWidgetKeys(rowSection.adapter);
				}
				rowSection.pageSize = findOrAddKey(rowSection.adapter, rowSection);
			}
			for (int r = 0; r < rowCount; r++) {
				RowConfig rowSection = ((RowListener) rows.get(r)).config;
			}

		}
		// The old default is passed before it is replaced, so the VM gets the old template and
		// then the new one. After this call defaultTemplate is newSection, and the next line
		// applies keys to it.
		setDefaultTemplate(newSection, defaultTemplate);
		applyWidgetKeys(defaultTemplate);
		if(null != fallbackTemplate){
			applyWidgetKeys(fallbackTemplate);
		}

		applySelectionMode(1);
	}
	
	/*
	 * This method sets the fall back template to the list widget
	 */
	
	private void setFallbackTemplate(SegmentRowData template, SegmentRowData widg) {
		fallbackTemplate = template;
		fallbackTemplate.setTemplateKind(SEG_FALLBACK_TEMPLATE);
		if (widg != null) {
			KonyMain.getVM().нн043Dн043Dнн043D(this, widg);
		}
		KonyMain.getVM().н043D043D043D043D043D043Dн(this, template);
	}
	
	/**
	 * Resolves the row template named in the given row properties, falling back
	 * to the fallback template.
	 */
	public SegmentRowData resolveFallbackTemplate(Hashtable rowProps) {
		
		Object template = rowProps.get(SEGUI_TEMPLATE_KEY);
		if (template instanceof String) {
			template = getCachedValue(template);
			rowProps.put(SEGUI_TEMPLATE_KEY, template);
		}
		SegmentRowData segwidget = fallbackTemplate;
		
		if (template != null && template != LuaNil.nil && template instanceof SegmentRowData && template != segwidget) {
			if(null == widgets){
				widgets = new ArrayList<LuaWidget>();
			}

			segwidget = (SegmentRowData) template;
			widgets.add(segwidget);

			segwidget.setTemplateKind(ListWidget.SEG_FALLBACK_TEMPLATE);
			applyWidgetKeys(segwidget);
		}

		if(null != segwidget) {
			if (sectionMap != null) {
				bindWidgetData(segwidget, rowProps);
			}
			segwidget.setLayoutHelper(layoutHelper);
		}
		return segwidget;
	}
	
	/**
	 * Replaces the fallback template in every section header that uses it with
	 * the new template and refreshes the keys of the other templates.
	 */
	private void rebuildFallbackSections(SegmentRowData newSection) {
		// Before the config is initialized the template is only stored. VM registration and key
		// refresh are left for a later rebuild.
		if (!config.initialized) {
			fallbackTemplate = newSection;
			return;
		}

		synchronized (pendingKeysLock) {
			pendingKeys.clear();
		}

		int size = (sections != null) ? sections.size() : 0;
		for (int i = 0; i < size; i++) {
			Viewport section = sections.get(i);
			RowConfig sectionConfig = section.config;
			if(null != sectionConfig.adapter){
				if( sectionConfig.adapter == fallbackTemplate){
					sectionConfig.adapter = newSection;
				}else if( null != sectionConfig.adapter){
					applyWidgetKeys(sectionConfig.adapter);
				}
			}
			
			Vector rows = section.rows;
			int rowCount = rows.size();
			for (int r = 0; r < rowCount; r++) {
				RowConfig rowSection = ((RowListener) rows.get(r)).config;
				// Rows on the default template are skipped here because its keys are applied once
				// after the loop.
				if(null != rowSection.adapter && rowSection.adapter != defaultTemplate) {
					applyWidgetKeys(rowSection.adapter);
				}
			}
		}

		// The old fallback is passed before it is replaced, just as in rebuildSections.
		setFallbackTemplate(newSection, fallbackTemplate);
		applyWidgetKeys(fallbackTemplate);
		applyWidgetKeys(defaultTemplate);
	}

    public void loadConfig(LuaTable config) {
    	Object temp = null;
        if(config != null){
			// Image settings are read only when the table has hash entries.
			if(config.hashSize()>0){
                imageIdentifier = (String)config.getTable(imageIdentifierKey);
				if((temp = config.getTable(selectedStateImageKey)) != LuaNil.nil) selectedImage = (String)temp;
				if((temp = config.getTable(unselectedStateImageKey)) != LuaNil.nil) unselectedImage = (String)temp;
			}
        }
        // These keys are always cleared on the widget's own table, even when config is null. Their
        // values live only in the fields.
        super.setTable(imageIdentifierKey,null);
        super.setTable(selectedStateImageKey,null);
        super.setTable(unselectedStateImageKey,null);
	}

	public void setTotalCount(int value) {
		// The selection mode is reset only when the count actually changes, and it happens before
		// the new count is stored.
		if (this.config.totalCount != value) {
			applySelectionMode(1);
			this.config.totalCount = value;

		}
	}
}
