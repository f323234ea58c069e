/*
 * Declares the two rendering operations that an analysis model renderer must implement.
 */
package de.jalrovan.util.mysql.render;

import de.jalrovan.util.mysql.AnalysisModel;

public interface AnalysisModelRenderer {

    void renderModel(AnalysisModel aModel);

    void renderAlterTable(AnalysisModel aModel);

}
