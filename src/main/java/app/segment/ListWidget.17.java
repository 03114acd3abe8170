package app.segment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.Vector;

/**
 * List widget over a recycler view. Its rows live under DATA_KEY either as a flat list or as
 * sections, where element 1 of each section's list holds that section's rows; hasDataFrom(list, 0)
 * decides which format applies.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
	public static String KEY_ROW_SKIN = "rowSkin";
	public static String DATA_KEY = "data";
	public static String AUTOGROW_MODE_KEY = "autogrowMode";
	private SegmentAdapter adapter = null;
	private KonyRecyclerView recyclerView;
	private SegUIItemDecoration config2 = null;
	private SectionedList config;
	private Vector<RowBinding> sections = new Vector<>(1);
	public CustomScrollListener actionListener;
	private HashMap<String, Object> controllerMap = new HashMap<>();

	@Override
	public void postCallback(String callbackGetterName) {
		// A nil callback posts nothing. Otherwise message 1 carries this widget under "key0" with
		// hideProgress set. A callback that is not a Function, or any failure here, is logged and
		// not rethrown.
		Object temp = super.getTable(callbackGetterName);
		if (temp != LuaNil.nil) {
			try {
				Function event = (Function) temp;
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = event;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", this);
				b.putSerializable("hideProgress", true);
				msg.setData(b);
				KonyMain.getLuaHandler().sendMessage(msg);
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
			}
		}
	}

	public boolean canPropagateChildrenToParent() {
		return false;
	}

	/**
	 * Sums the rows above rowIndex, each counted as its height plus item spacing. Rows whose state
	 * or adapter is null add nothing. With heights 100, 50 and 80 and spacing 10, row 3 starts at
	 * 270.
	 */
	private int computeRowOffset(int rowIndex) {
		if (sections == null || sections.isEmpty()) {
			return 0;
		}
		int maxRows = adapter.getItemCount();
		if (rowIndex < 0 && rowIndex >= maxRows) {
			return 0;
		}
		int totalOffset = 0;
		int i = 0;
		for (; i < rowIndex; i++) {
			RowState sectionState = config.getCell(i);
			if (sectionState == null || sectionState.adapter == null) {
				continue;
			}
			int offset = measureRowHeight(sectionState);
			totalOffset += offset + config2.getItemSpacing();
		}
		return totalOffset;
	}

	//returns row {rowIndex, top} that contains the searchOffset
	private int[] findRowAtOffset(int searchOffset) {
		if (sections == null || sections.isEmpty() || searchOffset < 0) {
			return null;
		}
		int totalOffset = 0; //running total
		int maxRows = adapter.getItemCount();
		for (int i = 0; i < maxRows; i++) {
			RowState sectionState = config.getCell(i);
			if (sectionState == null || sectionState.adapter == null) {
				continue;
			}
			int measuredHeight = measureRowHeight(sectionState);
			int rowHeight = measuredHeight + config2.getItemSpacing();
			// The test uses <=, so an offset exactly on a boundary belongs to the earlier row.
			// With every row at 100 and spacing 10, offset 110 gives {0, 0} and offset 111 gives
			// {1, 110}.
			if (searchOffset <= (totalOffset + rowHeight)) {
				return new int[]{i, totalOffset};
			}
			totalOffset += rowHeight;
		}
		return null;
	}


	private boolean isAutogrowEnabled(LuaWidget rowTemplate) {
		Object autogrowMode = rowTemplate.getTable(ListWidget.AUTOGROW_MODE_KEY);
		if (autogrowMode == LuaNil.nil) {
			return false;
		}
		// Autogrow is on only when the value converts to a number whose integer part is 1, so 1.0
		// enables it and 0 or 2 do not.
		Object val = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(autogrowMode, 1);
		return val != null && 1 == ((Double) val).intValue();
	}

	private int measureRowHeight(RowState sectionState) {
		int measuredHeight = 0;
		// A template without autogrow uses the widget's measured height when the row state has
		// autogrow or wrap set, and otherwise its declared height. An autogrow template is bound
		// to this row's data and measured.
		if (!isAutogrowEnabled(sectionState.adapter)) {
			if (sectionState.autogrowEnabled || sectionState.wrapEnabled) {
				measuredHeight = sectionState.adapter.getWidget().getMeasuredHeight();
			} else {
				// a height set in the row's data takes precedence over the template's own
				LuaTable overrides = (LuaTable) ((LuaTable) sectionState.dataSource).map.get(sectionState.adapter.getTable("id"));
				Object height = null;
				if (overrides != null) {
					height = overrides.getTable(LuaWidget.і0456ііі04560456);
				}
				// A nil or missing override falls back to the template's own height.
				if (height == LuaNil.nil || height == null) {
					height = sectionState.adapter.getTable(LuaWidget.і0456ііі04560456);
				}
				// The declared height is resolved against the list's measured height.
				measuredHeight = (int) KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420Р04200420РРР(
						KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420042004200420РРР(height),
						805306368L, recyclerView.getMeasuredHeight());
			}
		} else {
			SegmentRowData segmentRowData = (SegmentRowData) sectionState.adapter.ѿѿѿѿ047Fѿѿѿ(this);
			// The row's data is applied before measuring, so the height follows this row's content
			// rather than the empty template.
			applyRowData(null, ((LuaTable) sectionState.dataSource).map, segmentRowData);
			View child = segmentRowData.getWidget();
			if (child instanceof KonyFlexLayout) {
				((KonyFlexLayout) child).setAsTemplate(true);
				((KonyFlexLayout) child).setParentHeight(recyclerView.getMeasuredHeight());
			}
			measuredHeight = recyclerView.getAutoGrowTemplateHeight(child);
		}
		return measuredHeight;
	}

	/**
	 * The setters below act only when that condition holds. The adapter may still be null, and
	 * then only refreshAdapter runs.
	 */
	public void setSectionsFromArrays(Object groupWidgetId, int groupSize, Object childWidgetIds) {
		if (ИИИ0418ИИИ == И04180418ИИИИ) {
			config.selectedSkin = ѳѳѳѳѳ0473ѳ0473((int[]) groupWidgetId, groupSize, (float[]) childWidgetIds);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setSectionsData(Object data) {
		if (ИИИ0418ИИИ == И04180418ИИИИ) {
			config.selectedSkin = ѳ0473047304730473ѳѳ0473(data);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setRowsData(Object data) {
		if (ИИИ0418ИИИ == И04180418ИИИИ) {
			config.selectedSkin = ѳ04730473ѳѳѳѳ0473(data);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setRowsFromArrays(Object groupWidgetId, int groupSize, Object childWidgetIds) {
		if (ИИИ0418ИИИ == И04180418ИИИИ) {
			config.selectedSkin = ѳѳѳ0473ѳѳѳ0473((int[]) groupWidgetId, groupSize, (float[]) childWidgetIds);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setRowsTable(Object obj) {
		if (ИИИ0418ИИИ == И04180418ИИИИ) {
			config.selectedSkin = ѳѳ0473ѳѳ0473ѳ0473(obj);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setSectionsTable(Object obj) {
		if (ИИИ0418ИИИ == И04180418ИИИИ) {
			config.selectedSkin = ѳ04730473ѳѳ0473ѳ0473(obj);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public Skin getSegmentData() {
		return SkinParser.parseSkin(super.getTable(KEY_ROW_SKIN));
	}

	/**
	 * With no data yet, the row becomes the only entry whatever the indices are. A row index past
	 * the end appends, so with 3 rows index 10 lands at 3. A bad section index, or any section but
	 * 0 on flat data, is logged and changes nothing.
	 */
	private void addRowAt(LuaTable data, int rowIndex, int sectionIndex) {
		Object dataTable = super.getTable(DATA_KEY);
		if (dataTable == LuaNil.nil) {
			LuaTable tempData = new LuaTable();
			tempData.add(data);
			super.setTable(DATA_KEY, tempData);
		} else {
			LuaTable tempData = (LuaTable) dataTable;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = hasDataFrom(sectionsVec, 0);
			if (isDataInSections) {
				if (sectionsVec.size() <= sectionIndex) {//invalid section index
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
					return;
				}

				Object obj = sectionsVec.get(sectionIndex);
				LuaTable section = (LuaTable) obj;
				Vector section2Vec = ((LuaTable) section.list.get(1)).list;
				if (section2Vec.size() <= rowIndex) {
					section2Vec.add(data);
				} else {
					section2Vec.add(rowIndex, data);
				}
				// The data is changed in place and then stored again through setTable.
				super.setTable(DATA_KEY, tempData);
			} else {
				if (sectionIndex == 0) {
					if (sectionsVec.size() <= rowIndex) {
						sectionsVec.add(data);
					} else {
						sectionsVec.add(rowIndex, data);
					}
					super.setTable(DATA_KEY, tempData);
				} else {//invalid section index
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
				}
			}
		}
	}

	/**
	 * Each element of data.list is inserted as a section. Empty input is ignored. Mixing with
	 * existing flat data throws LuaError 9999, and an index past the end appends.
	 */
	private void addSectionAt(LuaTable data, int index) {
		Object dataTable = super.getTable(DATA_KEY);
		LuaTable tempData;
		if (dataTable == LuaNil.nil) {
			tempData = new LuaTable();
		} else {
			tempData = (LuaTable) dataTable;
		}
		Vector sectionsVec = tempData.list;
		Vector sectionVec = data.list;
		if (sectionVec.size() == 0) {
			return;
		}
		if (sectionsVec.size() != 0) {
			if (!hasDataFrom(sectionsVec, 0) || !hasDataFrom(sectionVec, 0)) {
				throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid if it is already set with data having no sections", 9999);
			}
		}
		if (sectionsVec.size() <= index) {
			sectionsVec.addAll(sectionVec);
		} else {
			sectionsVec.addAll(index, sectionVec);
		}
		super.setTable(DATA_KEY, tempData);
	}

	/**
	 * Existing data may be empty, in which case either format is accepted. Otherwise the new data
	 * must match its format or LuaError 9999 is thrown.
	 */
	private void addAllSections(LuaTable data) {
		Object dataTable = super.getTable(DATA_KEY);
		LuaTable tempData;
		if (dataTable == LuaNil.nil) {
			tempData = new LuaTable();
		} else {
			tempData = (LuaTable) dataTable;
		}
		Vector masterVec = tempData.list;
		Vector sectionVec = data.list;

		if (sectionVec.size() == 0) {
			return;
		}
		if (masterVec.size() != 0) {
			boolean isMasterSections = hasDataFrom(masterVec, 0);
			boolean sectionSet = hasDataFrom(sectionVec, 0);
			if (isMasterSections != sectionSet) {
				throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' through addAll() is not in sync with the format of existing data", 9999);
			}
		}
		masterVec.addAll(sectionVec);
		super.setTable(DATA_KEY, tempData);
	}

	/**
	 * Unlike addRowAt, an index past the end is logged and the data is left unchanged. With no
	 * data at all, nothing happens.
	 */
	private void setRowAt(LuaTable data, int rowIndex, int sectionIndex) {
		Object dataTable = super.getTable(DATA_KEY);
		if (dataTable != LuaNil.nil) {
			LuaTable tempData = (LuaTable) dataTable;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = hasDataFrom(sectionsVec, 0);
			if (isDataInSections) {
				if (sectionsVec.size() <= sectionIndex) {//invalid index to set data
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
					return;
				}

				Object obj = sectionsVec.get(sectionIndex);
				LuaTable section = (LuaTable) obj;
				Vector section2Vec = ((LuaTable) section.list.get(1)).list;
				if (section2Vec.size() <= rowIndex) {//invalid index to set data
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
					return;
				}
				section2Vec.set(rowIndex, data);
				super.setTable(DATA_KEY, tempData);
			} else {
				if (sectionIndex == 0) {
					if (sectionsVec.size() <= rowIndex) {//invalid index to set data
						KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
						return;
					}
					sectionsVec.set(rowIndex, data);
					super.setTable(DATA_KEY, tempData);
				} else {//invalid section index
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
				}
			}
		}
	}

	private void setSectionAt(LuaTable data, int index) {
		Object dataTable = super.getTable(DATA_KEY);
		if (dataTable != LuaNil.nil) {
			LuaTable tempData = (LuaTable) dataTable;
			Vector sectionsVec = tempData.list;
			Vector sectionVec = data.list;
			// The section must have exactly two entries, and its element 1 must be a non-empty
			// table. Otherwise LuaError 11001 is thrown.
			if (data.size() != 2) {
				throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
			}
			Object item0 = sectionVec.get(1);
			if (!(item0 instanceof LuaTable) || ((LuaTable) item0).list.size() <= 0) {
				throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
			}
			// Only sectioned data is replaced. Flat data and out-of-range indices return silently
			// without a log.
			if (hasDataFrom(sectionsVec, 0)) {
				if (sectionsVec.size() <= index) {//invalid section index
					return;
				}
				sectionsVec.set(index, sectionVec);
				super.setTable(DATA_KEY, tempData);
			}
		}
	}

	/**
	 * Bad section or row indices are logged and leave the data unchanged. Flat data only accepts
	 * section 0.
	 */
	private void removeRowAt(int index, int sectionIndex) {
		Object dataTable = super.getTable(DATA_KEY);
		if (dataTable != LuaNil.nil) {
			LuaTable tempData = (LuaTable) dataTable;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = hasDataFrom(sectionsVec, 0);
			if (isDataInSections) {
				if (sectionsVec.size() <= sectionIndex) {//invalid section index
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
					return;
				}

				Object obj = sectionsVec.get(sectionIndex);
				LuaTable section = (LuaTable) obj;
				Vector section2Vec = ((LuaTable) section.list.get(1)).list;
				if (section2Vec.size() <= index) {//invalid index to remove row
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + index + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
					return;
				}
				section2Vec.remove(index);
				super.setTable(DATA_KEY, tempData);
			} else {
				if (sectionIndex == 0) {
					if (sectionsVec.size() <= index) {//invalid index to remove row
						KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + index + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
						return;
					}
					sectionsVec.remove(index);
					super.setTable(DATA_KEY, tempData);
				} else {//invalid section index
					KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
				}
			}
		}
	}

	/**
	 * Flat data and out-of-range indices are ignored silently.
	 */
	private void removeSectionAt(int index) {
		Object dataTable = super.getTable(DATA_KEY);
		if (dataTable != LuaNil.nil) {
			LuaTable tempData = (LuaTable) dataTable;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = hasDataFrom(sectionsVec, 0);
			if (isDataInSections == false) {
				return;
			}
			if (tempData.size() <= index) {//invalid section index
				return;
			}
			sectionsVec.remove(index);
			super.setTable(DATA_KEY, tempData);
		}
	}

	public Vector<RowBinding> getRowBindings() {
		return sections;
	}

	public CustomScrollListener getActionListener() {
		return actionListener;
	}

	public SectionedList getConfig() {
		return config;
	}

	public View getRecyclerView() {
		return recyclerView;
	}


	/**
	 * A controller is created once per key and reused on later calls.
	 */
	private Object getCachedValue(Object luaTableRef) {
		Object controller = controllerMap.get(luaTableRef);
		if (controller == null) {
			controller = ControllerRegistry.createController(luaTableRef);
			controllerMap.put((String) luaTableRef, controller);
		}
		return controller;
	}

}
