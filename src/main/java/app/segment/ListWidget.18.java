package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Keeps the search matches in result in step with the segment data: each add, set or remove edits
 * sectionList and then shifts, inserts or drops the affected (section, row) pairs so that they
 * keep pointing at the same rows.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
    private LuaTable sectionList; // segment data, either sections or plain rows
    /**
     * Its list is passed as the first argument to every search call below.
     */
    private LuaTable firstTable;
    /**
     * Each entry is a LuaTable whose elements 0 and 1 are the section and row as Double; every
     * reader casts them to Double, so a match stored with any other number type would fail with
     * ClassCastException.
     */
    private LuaTable result = new LuaTable(); // search matches as (section, row) pairs

    /**
     * Throws LuaError 9999 if the new data and the existing data differ in having sections. Empty
     * input returns before any header or footer sync.
     */
    private void addAllData(LuaTable data) {
        KonyApplication.getKonyLoggerInstance()
                .ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");

        Vector<Object> newData = data.list;

        if (newData.size() == 0)
            return;

        syncHeaderAndFooter();

        if (hasDataFrom(sectionList.list, 0) == hasDataFrom(newData, 0)) {
            if (hasDataFrom(sectionList.list, 0)) {
                // segment data
                Vector<Object> sectionData = sectionList.list;

                int rowIndex = 0;
                if (sectionData.size() <= sectionList.list.size()) { // sectionData.size() can be 0
                                                                     // also
                    rowIndex = sectionData.size();
                    sectionData.addAll(newData);
                } else {
                    rowIndex = sectionList.list.size();
                    sectionData.addAll(rowIndex, newData);
                }

                // The string form is compared before and after the search so that updateSections
                // only runs when the search added matches.
                String existingResult = result.toString();
                searchSections(firstTable.list, newData, result, rowIndex);
                if (!existingResult.equals(result.toString())) {
                    updateSections();
                }

            } else {
                sectionList.list.add(newData);

                String existingResult = result.toString();
                searchRows(firstTable.list, newData, 0, 0, result);
                if (!existingResult.equals(result.toString())) {
                    updateSections();
                }
            }
        } else {
            // the new data does not use the same format (with or without sections) as the existing data
            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' through addAll() is not in sync with the format of existing data", 9999);
        }
    }

    /*
     * Row index with increase by one for all values greater than it
     */
    private void addRowAt2(LuaTable rowData, int rowIndex, int sectionIndex) {

        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        syncHeaderAndFooter();

        // In sectioned data each section is a LuaTable whose element 1 is the LuaTable of its
        // rows.
        if (hasDataFrom(sectionList.list, 0)) {
            if (sectionList.list.size() <= sectionIndex) { // sectionIndex can be 0
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }

            Vector<Object> result1 = ((LuaTable)((LuaTable)sectionList.list.get(sectionIndex)).list.get(1)).list;
            // A row index past the end appends and resets rowIndex to the real position, so the
            // match shift uses where the row landed. Example: 3 rows, rowIndex 10, so the row is
            // stored at 3.
            if (result1.size() <= rowIndex) {
                rowIndex = result1.size();
                result1.add(rowData);
            } else {
                result1.add(rowIndex, rowData);
            }
            insertRowInSection(result1, rowData, sectionIndex, rowIndex);
        } else {
            if(sectionIndex == 0) { // section can be 0 also
                if (sectionList.list.size() <= rowIndex) {
                    rowIndex = sectionList.list.size();
                    sectionList.list.add(rowData);
                } else {
                    sectionList.list.add(rowIndex, rowData);
                }
                insertRowWithoutSection(rowData, sectionIndex, rowIndex);
            } else {
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            }
        }

    }

    /**
     * Called after the row is already in sectionData, so size counts the new row.
     */
    private void insertRowInSection(Vector<Object> sectionData, LuaTable rowValue, int sectionIndex, int rowIndex) {
        int size = sectionData.size();

        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowValue);

        int position = -1;
        int cnt = result.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            // Matches at or after the inserted row move down by one. position is the first shifted
            // entry, so the new row's match goes before it and result stays in row order. Example:
            // (1,2),(1,5) and a new matching row at 3 give (1,2),(1,3),(1,6).
            if (currentSection == sectionIndex && currentRow >= rowIndex && currentRow <= size) {
                if (position == -1) {
                    position = i - 1;
                }

                tempResult.list.set(1, currentRow + 1d);
            }
        }

        LuaTable newSectionResult = new LuaTable();
        searchRows(firstTable.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        if (newSectionResult.size() > 0) {
            // Only one row was searched, so only the first match is used.
            LuaTable firstRow = (LuaTable)newSectionResult.list.elementAt(0);
            if (position != -1) {
                result.list.add(position, firstRow);
            } else {
                result.list.add(firstRow);
            }

            updateSections();
        }
    }

    /**
     * Without sections every match lies in one list, so only the row is compared.
     */
    private void insertRowWithoutSection(LuaTable rowValue, int sectionIndex, int rowIndex) {
        int size = sectionList.list.size();

        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowValue);

        int position = -1;
        int cnt = result.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            if (currentRow >= rowIndex && currentRow <= size) {
                if (position == -1) {
                    position = i - 1;
                }

                tempResult.list.set(1, currentRow + 1d);
            }
        }

        LuaTable newSectionResult = new LuaTable();
        searchRows(firstTable.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        if (newSectionResult.size() > 0) {
            LuaTable firstRow = (LuaTable)newSectionResult.list.elementAt(0);
            if (position != -1) {
                result.list.add(position, firstRow);
            } else {
                result.list.add(firstRow);
            }

            updateSections();
        }
    }

    private void addSectionAt2(LuaTable dataSet, int index) {

        // Unlike the row methods, this logs at level 0.
        if(index < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + index + " to add section at");
            return;
        }

        syncHeaderAndFooter();

        Vector<Object> existingData = sectionList.list;
        Vector<Object> newData = dataSet.list;

        if (newData.size() == 0)
            return;

        // Both the existing and the new data must have sections; otherwise LuaError 9999 is
        // thrown.
        if (hasDataFrom(existingData, 0) && // section data can be 0 also
            hasDataFrom(newData, 0)) {

            // An index past the end appends, and index becomes the real position for the match
            // shift.
            if (existingData.size() <= index) { // existing data can be 0 also
                index = existingData.size();
                existingData.addAll(newData);
            } else {
                existingData.addAll(index, newData);
            }

            insertSectionRows(newData, index);
        } else {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid if it is already set with data having no sections", 9999);
        }
    }

    /**
     * The new sections are searched before the shift, so their matches already carry their final
     * section numbers starting at index.
     */
    private void insertSectionRows(Vector<Object> sectionData, int index) {
        LuaTable tempBuff = new LuaTable();

        // Collect the matches of the new sections
        searchSections(firstTable.list, sectionData, tempBuff, index);

        // Number of sections added
        int size = sectionData.size();

        // increase the section index of other rows, so that it map the original position
        int position = -1;
        int cnt = result.list.size();
        int i = 0;
        while (i < cnt) {
            int sectionListSize = sectionList.list.size();

            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();

            // Every match in a section at or after the insertion point moves up by the number of
            // added sections. Example: 2 sections added at 1 turn (1,4) into (3,4).
            if (currentSection >= index && index <= sectionListSize - 1) {
                if (position == -1)
                    position = i - 1;

                tempResult.list.set(0, currentSection + (double) size);
            }
        }

        // insert the matches of the new sections at the first shifted position
        if (tempBuff.size() > 0) {
            int tempBuffSize = tempBuff.size();

            int j = 0;
            while (j < tempBuffSize) {
                LuaTable tempResult = (LuaTable)tempBuff.list.elementAt(j++);
                // Incrementing position keeps the new matches in the order the search returned
                // them, in front of the first shifted entry. With no shifted entry they are
                // appended.
                if (position != -1) {
                    result.list.add(position, tempResult);
                    ++position;
                } else {
                    result.list.add(tempResult);
                }
            }
            updateSections();
        }
    }

    private void setRowAt(LuaTable rowData, int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        syncHeaderAndFooter();
        // Unlike addRowAt2, this sync runs before the section index check.
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        Vector<Object> sectionData = sectionList.list;

        if (hasDataFrom(sectionData, 0)) {
            if (sectionData.size() <= sectionIndex) { // sectionIndex can be 0 also and sectionData
                // size can be 0
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }

            Vector<Object> result1 = ((LuaTable)((LuaTable)sectionData.get(sectionIndex)).list.get(1)).list;
            // Setting never appends: a row index past the end is logged and ignored.
            if (result1.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }

            result1.set(rowIndex, rowData);
            setRowInSectionPositions(rowData, sectionIndex, rowIndex);
        } else {
            if(sectionIndex == 0) { // section can be 0 also
                if (sectionData.size() <= rowIndex) { // sectionData size can be 0 also
                    KonyApplication.getKonyLoggerInstance()
                            .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                    return;
                }

                sectionData.set(rowIndex, rowData);
                setRowWithoutSectionPositions(rowData, sectionIndex, rowIndex);
            } else {
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            }
        }
    }

    /**
     * Reruns the search on the replaced row alone and keeps, adds or drops its match.
     */
    private void setRowInSectionPositions(LuaTable rowData, int sectionIndex, int rowIndex) {
        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowData);

        String existingResult = result.toString();
        LuaTable newSectionResult = new LuaTable();
        searchRows(firstTable.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        // was this row already among the matches?
        if (existingResult.contains((double) sectionIndex + ", " + (double) rowIndex)) {
            // A row that still matches keeps its entry unchanged; only the view is refreshed.
            if (newSectionResult.size() == 0) { // the row no longer matches, so remove it
                int cnt = 0;
                int position = -1;
                cnt = result.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

                    int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    if (currentSection == sectionIndex && currentRow == rowIndex) { // keep the
                        // position
                        position = i - 1; // since i already moved to next object

                        break;
                    }
                }

                if (position != -1) {
                    result.list.remove(position);
                }
            }

            updateSections();
        } else {
            if (newSectionResult.size() > 0) {
                int position = -1;
                Vector<Object> toRemoveSectionIndex = new Vector<Object>();
                // The TreeSet sorts this section's matched rows, the new one included, and drops
                // duplicates. The old entries are then swapped for the rebuilt list at the first
                // position. Example: (2,1),(2,7), with row 4 now matching, become
                // (2,1),(2,4),(2,7).
                TreeSet<Integer> sortedSections = new TreeSet<Integer>();
                sortedSections.add(rowIndex);
                int cnt = result.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

                    int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    if (currentSection == sectionIndex) {
                        if (position == -1) { // keep the position
                            position = i - 1; // since i already moved to next object
                        }

                        sortedSections.add(currentRow);

                        // Entries are collected first and removed after the loop, because removing
                        // during the scan would shift the indexes being read.
                        toRemoveSectionIndex.add(tempResult); // rows to remove
                    }
                }

                // rebuild the matches of this section in row order
                LuaTable temp = new LuaTable();
                Iterator<Integer> iterator = sortedSections.iterator();
                while (iterator.hasNext()) {
                    int index = iterator.next();
                    LuaTable secRow = new LuaTable();
                    secRow.add((double) sectionIndex);
                    secRow.add((double) index);
                    temp.add(secRow);
                }

                if (position != -1) {
                    result.list.removeAll(toRemoveSectionIndex);
                    result.list.addAll(position, temp.list);
                }

                updateSections();
            }
        }
    }

    /**
     * Same as setRowInSectionPositions for data without sections, where all matches belong to
     * sectionIndex 0.
     */
    private void setRowWithoutSectionPositions(LuaTable rowData, int sectionIndex, int rowIndex) {
        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowData);

        String existingResult = result.toString();
        LuaTable newSectionResult = new LuaTable();
        searchRows(firstTable.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        // was this row already among the matches?
        if (existingResult.contains((double) sectionIndex + ", " + (double) rowIndex)) {
            if (newSectionResult.size() == 0) { // the row no longer matches, so remove it
                int cnt = 0;
                int position = -1;
                cnt = result.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

                    int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    if (currentRow == rowIndex && currentSection == sectionIndex) { // keep the
                        // position
                        position = i - 1; // since i already moved to next object

                        break;
                    }
                }

                if (position != -1) {
                    result.list.remove(position);
                }
            }

            updateSections();
        } else {
            if (newSectionResult.size() > 0) {
                TreeSet<Integer> sortedSections = new TreeSet<Integer>();
                sortedSections.add(rowIndex);
                int cnt = result.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    // Every match is gathered here, since without sections the whole result is one
                    // ordered list.
                    sortedSections.add(currentRow);
                }

                result.list.clear(); // clear all, will readd in sorted order of rows

                LuaTable temp = new LuaTable();
                Iterator<Integer> iterator = sortedSections.iterator();
                while (iterator.hasNext()) {
                    int index = iterator.next();
                    LuaTable secRow = new LuaTable();
                    secRow.add((double) sectionIndex);
                    secRow.add((double) index);
                    temp.add(secRow);
                }

                result.list.addAll(temp.list);

                updateSections();
            }
        }
    }

    private void setSectionAt2(LuaTable dataSet, int index) {
        Vector<Object> existingData = sectionList.list;
        Vector<Object> newData = dataSet.list;

        // dataSet must hold exactly two elements and element 1 must be a non-empty LuaTable;
        // otherwise LuaError 11001 is thrown.
        if (dataSet.size() == 2) {
            Object oTemp = newData.get(1);

            if (!((oTemp instanceof LuaTable) && ((LuaTable) oTemp).list.size() > 0)) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            if (hasDataFrom(existingData, 0)) {
                // An out-of-range index is ignored without a log, and so is data without sections.
                if(existingData.size() <= index) {
                    return;
                }

                existingData.set(index, newData);

                setSectionRows(newData, index);
            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
    }

    /**
     * Reruns the search on the replaced section and replaces, drops or keeps its matches.
     */
    private void setSectionRows(Vector<Object> sectionData, int index) {
        LuaTable newSectionResult = new LuaTable();

        searchSections(firstTable.list, sectionData, newSectionResult, index);

        // did this section already have matches?
        if (result.toString().contains(index + ", ")) {
            if (newSectionResult.size() == 0) { // the section no longer matches, so remove its
                // entries
                int cnt = result.list.size();
                int j = 0;
                // Entries are collected and removed after the loop so the scan indexes stay valid.
                Vector<Object> toRemoveSectionIndex = new Vector<Object>();
                while (j < cnt) {
                    LuaTable tempResult = (LuaTable)result.list.elementAt(j++);

                    int sectionIndex = ((Double) tempResult.list.elementAt(0)).intValue();

                    if (sectionIndex == index) {
                        toRemoveSectionIndex.add(tempResult);
                    }
                }

                result.list.removeAll(toRemoveSectionIndex);
            }

            updateSections();
        } else {
            if (newSectionResult.size() > 0) {
                // Replace the entries of this section with the new matches at its first position
                int cnt = result.list.size();
                int i = 0;
                int position = -1;
                Vector<Object> toRemoveSectionIndex = new Vector<Object>();
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

                    int sectionIndex = ((Double) tempResult.list.elementAt(0)).intValue();

                    if (sectionIndex == index) {
                        if (position == -1) { // keep the position
                            position = i - 1; // since i already moved to next object
                        }

                        toRemoveSectionIndex.add(tempResult);
                    }
                }

                if (position != -1) {
                    result.list.removeAll(toRemoveSectionIndex);
                    result.list.addAll(position, newSectionResult.list);
                }

                updateSections();
            }
        }
    }

    /*
     * Remove a row.
     */
    private void removeRowAt(int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        if (hasDataFrom(sectionList.list, 0)) {
            if (sectionList.list.size() <= sectionIndex) { // sectionIndex can be 0 also and the
                // sectionLists size can be 0
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }

            // This local result is the section's row list and hides the field; the matches are
            // updated in removeRowFromSection.
            Vector<Object> result = ((LuaTable)((LuaTable)sectionList.list.get(sectionIndex)).list.get(1)).list;
            if (result.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }

            // The data row is removed before the matches are adjusted, which the callee expects.
            result.remove(rowIndex);

            removeRowFromSection(sectionIndex, rowIndex);
        } else {
            if(sectionIndex == 0) { // section can be 0 also
                if (sectionList.list.size() <= rowIndex) { // sectionLists size can be 0
                    KonyApplication.getKonyLoggerInstance()
                            .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                    return;
                }

                sectionList.list.remove(rowIndex);

                removeRowWithoutSection(sectionIndex, rowIndex);
            } else {
                KonyApplication.getKonyLoggerInstance()
                        .ѝ045D045D045D045Dѝ045D045D(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            }
        }
    }

    /**
     * First drops the match for the removed row, then moves later rows of the same section up by
     * one. Example: (0,2),(0,3),(0,5) with row 3 removed become (0,2),(0,4).
     */
    private void removeRowFromSection(int sectionIndex, int rowIndex) {
        int cnt = 0;
        int position = -1;

        cnt = result.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            if (currentSection == sectionIndex && currentRow == rowIndex) { // keep the position
                position = i - 1; // since i already moved to next object
                break;
            }
        }

        // The removal must come before the shift, or the row that was at rowIndex + 1 would become
        // rowIndex and could be taken for the removed row.
        if (position != -1) {
            result.list.remove(position);
        }

        cnt = result.list.size();
        i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();

            if (currentSection == sectionIndex) {
                int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                if (currentRow > rowIndex) {
                    tempResult.list.set(1, currentRow - 1d);
                }
            }
        }

        // updateSections only runs when a match was removed; a shift alone does not refresh the
        // view.
        if (position != -1) {
            updateSections();
        }
    }

    /**
     * Same as removeRowFromSection without sections, where all matches are compared by row only.
     */
    private void removeRowWithoutSection(int sectionIndex, int rowIndex) {
        int cnt = 0;
        int position = -1;

        cnt = result.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            if (currentRow == rowIndex) { // keep the position
                position = i - 1; // since i already moved to next object
                break;
            }
        }

        if (position != -1) {
            result.list.remove(position);
        }

        cnt = result.list.size();
        i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)result.list.elementAt(i++);

            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();
            if (currentRow > rowIndex) {
                tempResult.list.set(1, currentRow - 1d);
            }
        }

        if (position != -1) {
            updateSections();
        }
    }

}
