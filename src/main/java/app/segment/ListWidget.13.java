package app.segment;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Backs a segment widget whose rows sit in sections, with optional header and footer rows around
 * them; it turns flat row indexes into section/row pairs through config.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
    public static String focusedIndexKey = "focusedIndex";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String DATA_KEY = "data";
    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY = "rowIndex";
    private static String PREV_SCROLL_POSITION_KEY = "prevScrollPosition";
    private SegmentAdapter adapter = null;
    private KonyRecyclerView recyclerView;
    private SegmentConfig config;
    private Vector<RowTemplate> headerRows;
    private Vector<RowTemplate> footerRows;
    private int animationType;
    /**
     * Guarded by lock: every access in this class is inside a synchronized block on that object.
     */
    private LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
    private Object lock = new Object();
    private Vector<RowBinding> sections = new Vector<>(1);
    private LuaTable dataTable;
    public static int defaultState = 0;
    private int rowCount;

    /**
     * Returns the adapter position of the removed row, or -1 if rowIndex is past the section's end
     * or removeRow reports no removal.
     */
    private int removeRowFrom(int rowIndex, int sectionIndex, LuaTable rowData, boolean animatedResize) {
        Vector currSectionRows = sections.get(sectionIndex).rows;
        int rowCount = currSectionRows.size();
        int removalPosition = -1;
        if (rowIndex < rowCount) {
            removalPosition = removeRow(currSectionRows, rowIndex, sectionIndex, rowData);
            // The selection is kept in step only when animatedResize is set and a row really went
            // away. Removing the selected row clears it; removing a row above it moves it up by
            // one, e.g. selected 5, remove 2, giving 4.
            if (animatedResize) {
                if (removalPosition != -1) {
                    if (config.selectedSection == sectionIndex) {
                        if (config.selectedIndex == rowIndex) {
                            config.selectedIndex = -1;
                            config.selectedSection = -1;
                        } else if (config.selectedIndex > rowIndex) {
                            --config.selectedIndex;
                        }
                    }
                }
            }
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }
        return removalPosition;
    }

    @Override
    public void removeTableEntry(LuaTable luaTable, int overallIndex) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Enter addAt()");
        // Only keyed rows are accepted here; any entry in the list part is taken as section data
        // and rejected.
        if (luaTable.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(іііі0456іі) + "', the data parameter should contain only rows & no section information", 9999);
        } else if (dataTable == null || dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        } else {
            if (overallIndex < 0) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + overallIndex + " in segment " + super.getTable(іііі0456іі));
            } else {
                syncHeaderAndFooter();
                // With no rows and no sections a flat index cannot be mapped, so the call only
                // logs.
                if (rowCount == this.defaultState && sections.size() == 0) {
                    KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
                } else {
                    RowBinding sectionData;
                    // Rows have no section to go into yet, so one unsectioned section is created
                    // to hold them.
                    if (sections.size() == 0) {
                        sectionData = new RowBinding();
                        sectionData.rows = new Vector<>();
                        sections.addElement(sectionData);
                        config.sectioned = false;
                    }

                    // An index past the existing rows appends to the end of the last section.
                    int sectionIndex;
                    int[] sectionPositions = config.toSectionPosition(overallIndex);
                    if (sectionPositions != null) {
                        sectionIndex = sectionPositions[0];
                        overallIndex = sectionPositions[1];
                    } else {
                        sectionIndex = sections.size() - 1;
                        sectionData = sections.get(sectionIndex);
                        overallIndex = sectionData.rows.size();
                    }

                    addRange(luaTable, overallIndex, sectionIndex, null);
                }
            }
        }
    }

    @Override
    public void removeTableIndex(LuaTable luaTable, int overallIndex) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (rowCount == this.defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
        } else if (overallIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + overallIndex + " in segment " + super.getTable(іііі0456іі));
        } else {
            syncHeaderAndFooter();
            int sectionIndex;
            // Unlike the add path, an index past the last row is not appended; it only logs.
            int[] sectionPositions = config.toSectionPosition(overallIndex);
            if (sectionPositions != null) {
                sectionIndex = sectionPositions[0];
                updateRange(luaTable, sectionPositions[1], sectionIndex, null);
            } else {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + overallIndex + " in segment " + super.getTable(іііі0456іі));
            }
        }
    }

    @Override
    public void selectRow(int overallIndex) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (rowCount == this.defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
        } else if (overallIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + overallIndex + " in segment " + super.getTable(іііі0456іі));
        } else {
            int sectionIndex;
            // An index that maps to no row only logs and leaves the data unchanged.
            int[] sectionPositions = config.toSectionPosition(overallIndex);
            if (sectionPositions != null) {
                sectionIndex = sectionPositions[0];
                removeRange(sectionPositions[1], sectionIndex, null);
            } else {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + overallIndex + " in segment " + super.getTable(іііі0456іі));
            }
        }
    }

    private void assignRow(RowTemplate seg, LuaTable dataMap) {
        // Passing -1 for both positions binds without a known row position.
        assignRowAt(seg, dataMap, -1, -1);
    }

    private void assignRowAt(RowTemplate seg, LuaTable dataMap, int position, int logicalPosition) {
        if (seg.adapter instanceof SegmentWidget && dataMap != null) {
            BaseSegmentAdapter.RowHolder rowHolder = null;
            if (seg.container != null) {
                rowHolder = (BaseSegmentAdapter.RowHolder) seg.container.getTag();
            }

            // animationType picks which table the data goes to: 0 rows, 1 headers, 2 footers. Any
            // other value assigns nothing, but the bind below still runs.
            if (animationType == 0) {
                seg.currentIndex = 0;
                seg.sectionsTable = dataMap;
                if (rowHolder != null) {
                    rowHolder.sectionsTable = seg.sectionsTable;
                }
            } else if (animationType == 1) {
                seg.currentIndex = 1;
                seg.headersTable = dataMap;
                if (rowHolder != null) {
                    rowHolder.headersTable = seg.headersTable;
                    // The section/row position is built once per holder from its adapter position
                    // and then reused. It stays null if toRowPosition gives nothing.
                    if (rowHolder.position == null) {
                        LuaTable pos = new LuaTable();
                        int adapterPosition = rowHolder.getAdapterPosition();
                        int[] sectionPos = config.toRowPosition(adapterPosition);
                        if (sectionPos != null && sectionPos.length > 0) {
                            pos.setTable(SECTION_INDEX_KEY, new Double(sectionPos[0]));
                            pos.setTable(ROW_INDEX_KEY, new Double(sectionPos[1]));
                            rowHolder.position = pos;
                        }
                    }
                }
            } else if (animationType == 2) {
                seg.currentIndex = 2;
                seg.footerTable = dataMap;
                if (rowHolder != null) {
                    rowHolder.footersTable = seg.footerTable;
                }
            }

            if (dataMap != null && seg != null) {
                if (rowHolder == null) {
                    bindHolder(null, null);
                } else {
                    bindHolder(rowHolder, seg);
                }
            }

        }
    }

    private void addAll(LuaTable data, Object widgetDataMap) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Enter addAll()");
        if (dataTable == null || dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        } else {
            // On an empty segment the data is handed to addAllSections instead of being appended.
            if (rowCount == this.defaultState && sections.size() == 0) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Segment is empty");
                this.addAllSections(data);
            } else {
                Vector rows = data.list;
                // An empty list is a no-op, even for headers and footers.
                if (rows.size() > 0) {
                    syncHeaderAndFooter();
                    boolean sectioned = hasDataFrom(rows, 0);
                    LuaTable sectionTable = null;

                    if (widgetDataMap != null) {
                        if (!(widgetDataMap instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }

                        sectionTable = (LuaTable) widgetDataMap;
                    }

                    // Incoming data must match the existing sectioned or unsectioned format. Only
                    // when no sections exist yet may the format switch to the incoming one.
                    if (config.sectioned && !sectioned || !config.sectioned && sectioned) {
                        if (sections.size() != 0) {
                            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' through addAll() is not in sync with the format of existing data", 9999);
                        }

                        config.sectioned = sectioned;
                    }

                    setSectionData(rows, sectionTable);
                }
            }
        }
    }

    private void clearViewFocus() {
        // Focus is cleared only while ИИИ0418ИИИ equals И04180418ИИИИ, the same test that gates
        // the adapter notifications below.
        if (ИИИ0418ИИИ == И04180418ИИИИ) {
            View focusedView = recyclerView.findFocus();
            if (focusedView != null) {
                // Descendant focus is blocked while the focused view gives up focus, so the list
                // cannot hand focus straight on to another row. Normal focus handling comes back
                // afterwards.
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                focusedView.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().closeVKeyBoard();
                }
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    private void removeRowInSection(int rowIndex, int sectionIndex, Object widgetDataMap, boolean animatedResize) {
        // The checks run in this order: negative indexes, then an empty segment, which goes to
        // removeRowAt, and only then the section range.
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
        } else if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
        } else if (rowCount == this.defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Segment is empty");
            this.removeRowAt(rowIndex, sectionIndex);
        } else {
            LuaTable sectionTable = null;
            if (widgetDataMap != null) {
                if (!(widgetDataMap instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                sectionTable = (LuaTable) widgetDataMap;
            }

            if (sectionIndex < sections.size()) {
                int removalPosition = this.removeRowFrom(rowIndex, sectionIndex, sectionTable, animatedResize);
                // The adapter learns of exactly one removed item, and only if a row was actually
                // removed.
                if (ИИИ0418ИИИ == И04180418ИИИИ && removalPosition >= 0) {
                    adapter.notifyRangeRemoved(removalPosition, 1);
                }
            } else {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            }
        }
    }

    private void resetData(Object widgetDataMap) {
        LuaTable sectionTable = null;

        // The argument type is checked before any state changes, so a bad call leaves the data as
        // it was.
        if (widgetDataMap != null) {
            if (!(widgetDataMap instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            sectionTable = (LuaTable) widgetDataMap;
        }
        // Focus and the keyboard are cleared while the rows still exist.
        clearViewFocus();

        synchronized (lock) {
            pendingKeys.clear();
        }

        resetState();
        int prevSectionCount = 0;
        if (sections != null && !sections.isEmpty()) {
            // The old count must be read before the sections are cleared; afterwards it would be
            // zero.
            prevSectionCount = config.recount();
            clearAllSections(sectionTable);
            sections.removeAllElements();
            config.selectedCell = null;
            config.selectedSection = -1;
            config.selectedIndex = -1;
            // Selection, focused index and saved scroll position all refer to rows that no longer
            // exist.
            super.setTable(focusedIndexKey, LuaNil.nil);
            super.setTable(PREV_SCROLL_POSITION_KEY, null);
        } else {
            // With no sections to clear, only the data property is reset.
            super.setTable(DATA_KEY, LuaNil.nil);
        }
        config.sectioned = false;
        int headerCount = headerRows != null ? headerRows.size() : 0;
        int footerCount = footerRows != null ? footerRows.size() : 0;
        // For example, a recount of 12 with 1 header and 2 footers gives 9 rows, reported as
        // removed starting at position 1. A result of zero or less sends no notification.
        int rowInsertedCount = prevSectionCount - headerCount - footerCount;
        // The cleared rows sit between the headers and the footers.
        if (ИИИ0418ИИИ == И04180418ИИИИ && rowInsertedCount > 0) {
            adapter.notifyRangeRemoved(headerCount, rowInsertedCount);
        }
    }
}
