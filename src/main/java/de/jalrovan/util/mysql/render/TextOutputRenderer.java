package de.jalrovan.util.mysql.render;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.AnalysisModel;
import de.jalrovan.util.mysql.Obsoletion;
import de.jalrovan.util.mysql.Table;
import de.jalrovan.util.mysql.index.IndexDescriptor;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Set;
import java.util.SortedSet;

public class TextOutputRenderer implements AnalysisModelRenderer {

	private PrintWriter outwriter;

	public TextOutputRenderer(@NonNull PrintWriter aPrintWriter) {
		setWriter(aPrintWriter);
	}

	public void setWriter(@NonNull PrintWriter aPrintWriter) {
		this.outwriter	= aPrintWriter;
	}

	
	@Override
    public void renderModel(@NonNull AnalysisModel aModel) {
        if (aModel.getDatabaseSize() != null) {
            outwriter.println("Database: d" + aModel.getDatabaseSize().getData() + "/i" + aModel.getDatabaseSize().getIndex() + ", " + aModel.getDatabaseSize().getIndexToDataRatio());
        }
        for (Table tTable : aModel.getTables()) {

            outwriter.println("===============================================");

            outwriter.print("Table: " + tTable.getName());
            if (aModel.getDatabaseSize() != null) {
                outwriter.print("(" + tTable.getSize().getNumrows() + " rows, d" + tTable.getSize().getData() + "/i" + tTable.getSize().getIndex() + ", " + tTable.getSize().getIndexToDataRatio() + ")");
            }
            outwriter.println();

            Set<Obsoletion> tObsoletions = aModel.getObsoletionsByTable(tTable);

            for (Obsoletion tObsoletion : tObsoletions) {
                StringBuilder tBuilder = new StringBuilder();
                tBuilder.append("   ");
                tBuilder.append(tObsoletion.getObsoleter().getName());
                tBuilder.append(" obsoletes ");
                tBuilder.append(tObsoletion.getObsoleted().getName());
                outwriter.println(tBuilder.toString());
            }

            // flush after each table so that some output is visible during long runs
            outwriter.flush();

        }
    }

	@Override
	public void renderAlterTable(AnalysisModel aModel) {
		// for each table construct the ALTER TABLE drop index statement
		for (Table tTable : aModel.getTables()) {
			
			SortedSet<IndexDescriptor> tObsoletedByTable = aModel.getObsoletedByTable(tTable);
			
			int tNumberOfObsoletedIndexes = tObsoletedByTable.size();
			if (tNumberOfObsoletedIndexes > 0) {
				// build a MessageFormat expression
				String tStatementTemplate = buildAlterTableDropIndexMessageFormat(tNumberOfObsoletedIndexes);

				// first parameter is always the alter table target
				// second to n parameters are the index names
				Object[] tParameters = new Object[1+tNumberOfObsoletedIndexes];

				tParameters[0] = tTable.getEscapedName();

				int i = 1;
				for (IndexDescriptor indexDescriptor : tObsoletedByTable) {
					tParameters[i++] = indexDescriptor.getEscapedName();
				}

				// fill the format string with parameters
				String tCompleteStatement = MessageFormat.format(tStatementTemplate, tParameters);

				// send result to writer for further processing
				outwriter.println(tCompleteStatement);
			}
		}
		
	}

	/**
	 * create a string using MessageFormat expressions using
	 * {@code
	 *   ALTER TABLE {0} DROP INDEX {1}, DROP INDEX {2},... DROP INDEX {n};
	 * }
	 * 
	 * @return the MessageFormat pattern
	 */
	private String buildAlterTableDropIndexMessageFormat(int aNumberOfIndexesToDrop) {
		
		// number of placeholders right to 'DROP INDEX'
		
		// eg  {1}, DROP INDEX {2}, DROP INDEX {3}
		// where {1} to {N} are placeholders for N indexes to drop
		StringBuilder tFormatBuilder = new StringBuilder("ALTER TABLE {0} DROP INDEX ");
		for (int i=1; i<aNumberOfIndexesToDrop; ++i) {
			tFormatBuilder.append("{").append(i).append("}, DROP INDEX ");
		}
		tFormatBuilder.append("{").append(aNumberOfIndexesToDrop).append("};");

		return tFormatBuilder.toString();
	}

}
