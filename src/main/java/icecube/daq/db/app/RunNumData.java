/*
 * Holds one DT_RunNumber row, pairing an analysis ID with a run number, as RunNumberTable reads
 * and writes it.
 */
package icecube.daq.db.app;

/**
 * Hold DT_RunNumber data.
 */
class RunNumData
    extends GenericData
{
    private int analysisId;
    private int run;

    RunNumData(int analysisId, int run)
    {
        this.analysisId = analysisId;
        this.run = run;
    }

    int getAnalysisId()
    {
        return analysisId;
    }

    int getRun()
    {
        return run;
    }
}
