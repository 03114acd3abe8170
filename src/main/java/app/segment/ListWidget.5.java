package app.segment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public class ListWidget extends LuaWidget
		implements KonyRecyclerView.u3b5u3b5u3b5u3d3u3b5u3b5u3b5, SegDataBridge {

	/* Constants Start */
	public static String rowTemplateKey = "rowTemplate";
	public static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
	public static String retainSelectionKey = "retainSelection";
	public static String selectionBehaviorKey = "selectionBehavior";
	public static String selectedStateImageKey = "selectedStateImage";
	public static String unselectedStateImageKey = "unselectedStateImage";
	public static String imageIdentifierKey = "imageIdentifier";
	public static String selectedItemsKey = "selectedItems";
	public static String selectedIndexKey = "selectedIndex";
	public static String focusedIndexKey = "focusedIndex";
	public static String widgetDataMapKey = "widgetDataMap";
	public static String selectedIndicesKey = "selectedIndices";
	public static String selectedRowIndexKey = "selectedRowIndex";
	public static String selectedRowIndicesKey = "selectedRowIndices";
	public static String selectedRowItemsKey = "selectedRowItems";
	public static String DATA_KEY = "data";
	public static String contentOffsetMeasuredKey = "contentOffsetMeasured";

	private SegmentAdapter adapter = null;
	private RecyclerView.LayoutManager layoutManager = null;
	private ScrollSettings config2 = null;
	private SegmentState config;
	private String imageIdentifier;
	private Object placeholderTitle = null;
	private Object placeholderHint = null;
	private Vector<RowBinding> sections = new Vector<RowBinding>(1);
	private WidgetContainer fallbackTemplate = null;
	private WidgetContainer defaultTemplate = null;
	private LuaTable dataTable;
	private LuaTable sectionList;

	@Override
	public Object getTable(Object key) {
		// keys are compared by identity, so intern the lookup key
		final String k = ((String) key).intern();
		Object ret = null;

		/* Fetch the required item */
		if (k == selectedRowIndexKey) {
			ret = getSelectedRowIndexPair();
		} else if (k == selectedRowIndicesKey) {
			ret = getSelectedIndices();
		} else if (k == focusedIndexKey) {
			ret = getSelectedRowIndexPair();
		} else if (k == selectedIndexKey) {
			ret = getFirstSelectedRowIndices();
		} else if (k == selectedIndicesKey) {
			ret = getSelectedIndices();
		} else if (k == selectedItemsKey) {
			// Returns directly, so unlike the other keys a null result is not passed on to super.
			return getSelectedRowItems();
		} else if (k == DATA_KEY) {
			ret = buildSelectionTable();
		} else if (k == selectedRowItemsKey) {
			ret = getSelectedRowItems();
		} else if (k == widgetDataMapKey) {
			ret = dataTable;
		} else if (k == rowTemplateKey) {
			if (defaultTemplate != null && defaultTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				// A template with a controller is reported by its ID
				ret = defaultTemplate.getID();
			} else {
				ret = defaultTemplate;
			}
		} else if (k == sectionHeaderTemplateKey) {
			if (fallbackTemplate != null && fallbackTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				// A template with a controller is reported by its ID
				ret = fallbackTemplate.getID();
			} else {
				ret = fallbackTemplate;
			}
		} else if (k == selectionBehaviorKey) {
			// selectionBehavior is read back from config.totalCount, boxed as a Double for the
			// script side.
			ret = new Double(config.totalCount);
		} else if (k == retainSelectionKey) {
			ret = (config.visible);
		} else if (k == imageIdentifierKey) {
			ret = (imageIdentifier);
		} else if (k == selectedStateImageKey) {
			ret = (placeholderTitle);
		} else if (k == unselectedStateImageKey) {
			ret = (placeholderHint);
		} else if (k == contentOffsetMeasuredKey) {
			ret = getScrollInfo();
		}

		/* If the value is null delegate to super */
		if (ret == null || ret == LuaNil.nil) {
			ret = super.getTable(k);
		}

		return ret;
	}

	/**
	 * Mode 0 reports the tracked selection; modes 1 and 2 scan for the first row whose lazyLoad
	 * flag is set. Any other mode, or no match, yields null.
	 */
	private LuaTable getFirstSelectedRowIndices() {
		// first section and row
		LuaTable indices = null;
		if (config.totalCount == 0) {
			indices = getSelectedRowIndexPair();
		} else if (config.totalCount == 2 || config.totalCount == 1) {
			int nSection = sections.size();
			// No sections/rows
			if (sections == null || nSection <= 0) {
				return null;
			}
			int targetSectionIndex = -1;
			int targetRowIndex = -1;
			// The section loop stops once a match is found, so sections [[off, on], [on]] give {0,
			// 1}.
			for (int section = 0; section < nSection && targetSectionIndex == -1; section++) {
				RowBinding curSection = (RowBinding) sections.get(section);
				Vector<RowItem> rows = curSection.rows;
				int nRow = rows.size();
				for (int row = 0; row < nRow; row++) {
					SegmentConfig cell = ((RowItem) rows.get(row)).state;
					if (cell.lazyLoad) {
						targetSectionIndex = section;
						targetRowIndex = row;
						break;
					}
				}
			}
			if (targetSectionIndex != -1 && targetRowIndex != -1) {
				indices = new LuaTable(2, 0);
				indices.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(targetSectionIndex));
				indices.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(targetRowIndex));
			}
		}
		return indices;
	}

	private void refreshSelectedRow() {
		try {
			// refresh old selected row
			int index = config.flatIndexOf(config.selectedCell);
			int[] indices = config.toRowPosition(index);
			if (indices != null) {
				adapter.notifyCellChanged(indices[0], indices[1], 1);
			}
		} catch (IllegalStateException e) {
			// Notification failures are logged and swallowed so the caller carries on.
			KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI",
					"caught exception - " + e.getMessage());
		}
	}

	/**
	 * Accepts nil, {section, row} or {{section, {row, ...}}}; only the first row of the nested
	 * form is read. Params naming anything but the current selection are ignored.
	 */
	public void selectRows(Object params) {
		try {
			// Modes other than 0 and 1 redraw the whole list.
			if (config.totalCount == 0 || config.totalCount == 1) {
				int index = config.getFlatIndex(config.selectedSection, config.selectedIndex);

				// A flat index of -1 means the tracked section and row do not resolve to a cell.
				if (index != -1) {
					if (params != LuaNil.nil) {
						Vector cellParams = ((LuaTable) params).list;
						if (((LuaTable) params).list.size() == 0) {
							return; // incorrect params
						}
						if (!cellParams.isEmpty()) {
							int sectionId = -1;
							int rowId = -1;
							Object ret = cellParams.get(0);
							if (ret instanceof LuaTable) {
								Vector sectionIndexRowList = ((LuaTable) ret).list;
								sectionId = ((Double) sectionIndexRowList.get(0)).intValue();
								Object rowIDs = sectionIndexRowList.get(1);
								if (rowIDs instanceof LuaTable) {
									rowId = ((Double) ((LuaTable) rowIDs).list.get(0)).intValue();
								} else {
									KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI",
											"Invalid input params");
									return;
								}
							} else {
								sectionId = ((Double) cellParams.get(0)).intValue();
								rowId = ((Double) cellParams.get(1)).intValue();
							}
							if (sectionId != config.selectedSection || rowId != config.selectedIndex) {
								return; // invalid args, none of them are selected
							}
						}
					}
					// In mode 1 the cached cell can lag behind the tracked indices; the stale row
					// is redrawn first so its selected look is cleared before the cache moves.
					if (config.totalCount == 1 && config.flatIndexOf(config.selectedCell) != index) {
						refreshSelectedRow();
						config.selectedCell = config.getCell(config.getFlatIndex(config.selectedSection, config.selectedIndex));
					}

					adapter.notifyCellChanged(config.selectedSection, config.selectedIndex, 1);
					// Scrolling happens only for explicit params; a nil call just redraws.
					if (params != LuaNil.nil) {
						((LinearLayoutManager) layoutManager)
								.scrollToPositionWithOffset(index, config2.getScrollOffset());
					}
				} else if (config.totalCount == 1 && config.selectedCell != null) {
					// unselect the selected row
					refreshSelectedRow();
					config.selectedCell = null;
				}
			} else {
				refreshAdapter();
			}
		} catch (IllegalStateException e) {
			KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI",
					"caught exception - " + e.getMessage());
		}
	}

	/**
	 * Null unless both the section and the row are set, e.g. {2, 5}.
	 */
	private LuaTable getSelectedRowIndexPair() {
		if (config.selectedSection == -1 || config.selectedIndex == -1)
			return null;
		LuaTable ret = new LuaTable(2, 0);
		ret.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(config.selectedSection));
		ret.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(config.selectedIndex));
		return ret;
	}

	/**
	 * Shape is {{section, {row, ...}}, ...}. In mode 2, section 0 rows 1 and 3 plus section 2 row
	 * 0 give {{0, {1, 3}}, {2, {0}}}; sections with no flagged rows are left out, and no flagged
	 * rows at all gives null.
	 */
	private LuaTable getSelectedIndices() {
		// selected rows: section+many rows; 2
		LuaTable ret = null;
		if (config.totalCount == 2) {
			int nSection = sections.size();
			// No sections/rows
			if (sections == null || nSection <= 0) {
				return null;
			}
			for (int section = 0; section < nSection; section++) {
				LuaTable sectionIndices = null;
				RowBinding curSection = (RowBinding) sections.get(section);
				Vector<RowItem> rs = curSection.rows;
				int nRow = rs.size();
				LuaTable rows = null;
				for (int i = 0; i < nRow; i++) {
					SegmentConfig cell = ((RowItem) rs.get(i)).state;
					if (cell.lazyLoad) {
						if (rows == null) {
							rows = new LuaTable(1, 0);
						}
						rows.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(i));
					}
				}
				if (rows != null) {
					// Create the indices if selected rows are found
					if (ret == null) {
						ret = new LuaTable(1, 0);
					}
					if (sectionIndices == null) {
						sectionIndices = new LuaTable(2, 0);
					}
					sectionIndices.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(section));
					sectionIndices.add(rows);
					ret.add(sectionIndices);
				}
			}

		// selected row: section+single row; 1
		} else if ((config.totalCount == 1)
				|| (config.totalCount == 0)) {
			// Modes 0 and 1 produce the same shape with exactly one entry.
			if ((config.selectedSection == -1)
					|| (config.selectedIndex == -1)) {
				return null;
			}
			ret = new LuaTable(1, 0);
			LuaTable sectionIndices = new LuaTable(2, 0);
			sectionIndices.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(config.selectedSection));
			LuaTable rows = new LuaTable(1, 0);
			rows.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(config.selectedIndex));
			sectionIndices.add(rows);
			ret.add(sectionIndices);
		}

		return ret;
	}

	private LuaTable getSelectedRowItems() {
		// Return table containing the data tables associated with the selected rows.
		LuaTable ret = null;

		// Single-selection modes resolve one data table; every other mode goes through the index
		// list.
		if (config.totalCount == 0 || config.totalCount == 1) {
			// There is a selected row
			if (config.selectedSection != -1 && config.selectedIndex != -1) {
				SegmentConfig cell = null;
				LuaTable dataTable = null;

				// Get the data table bound to the selected row
				if (sectionList != null) {
					// This branch expects each section entry to hold its row list at element 1;
					// otherwise sectionList is treated as a flat row list.
					if (hasDataFrom(sectionList.list, 0)) {
						int selectedSectionIndex = (int) config.selectedSection;
						LuaTable selectedSection = (LuaTable) sectionList.list
								.elementAt(selectedSectionIndex);
						LuaTable targetSection = (LuaTable) selectedSection.list.elementAt(1);
						dataTable = (LuaTable) targetSection.list
								.elementAt(config.selectedIndex);
					} else {
						dataTable = (LuaTable) sectionList.list.elementAt(config.selectedIndex);
					}
					// Find the matching cell for the selected row
					for (int num = 0; num < sections.get(config.selectedSection).rows.size(); num++) {
						cell = ((RowItem) sections.get(config.selectedSection).rows.get(num)).state;
						// Cells are matched to the data table by reference, not by content.
						if (cell.dataSource == dataTable) {
							break;
						}
					}
				} else {
					cell = ((RowItem) sections.get(config.selectedSection).rows
							.get(config.selectedIndex)).state;
				}

				ret = new LuaTable(1, 0);
				ret.add((LuaTable) cell.dataSource);
			}
		} else {
			// Multi select
			ret = getSelectedItems();
		}

		return ret;
	}

	/**
	 * Flattens getSelectedIndices into row data tables, section by section, then row by row, in
	 * that order.
	 */
	private LuaTable getSelectedItems() {
		int selectedSection, selectedRow;
		int rowCount = 0;
		int secIndex = 0;
		int rowIndex = 0;
		Vector selectedRows = null;
		LuaTable ret = null;
		Vector rows = null;
		LuaTable selectedCells = getSelectedIndices();
		if (selectedCells == null) {
			return null;
		} else {
			rows = selectedCells.list;
		}
		int selRowCount = rows.size();
		LuaTable tempSel = null;

		if (selRowCount > 0) {
			ret = new LuaTable(1, 0);
			for (int keyOuter = 0; keyOuter < selRowCount; keyOuter++) {
				secIndex = (((Double) ((LuaTable) rows.get(keyOuter)).list.get(0)).intValue());
				tempSel = (LuaTable) ((LuaTable) rows.get(keyOuter)).list.get(1);
				selectedRows = tempSel.list;
				rowCount = tempSel.size();

				for (int keyInner = 0; keyInner < rowCount; keyInner++) {
					rowIndex = (((Double) selectedRows.get(keyInner)).intValue());
					selectedSection = secIndex;
					selectedRow = rowIndex;

					// Get the selected row based on above info.
					int rowPos = config.getFlatIndex(selectedSection, selectedRow);
					ret.add(config.getCell(rowPos).dataSource);
				}

			}
		}
		return ret;
	}

}
