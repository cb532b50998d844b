/*
 * Holds a portfolio's name and id. Renaming pushes the new name to the portfolio store before
 * changing it locally.
 */
package sa.galralio;

import sa.zenvatro.PortfoliosDataObject;

public class PortfolioSummery {
    protected String mName;
    protected long mId;

    public PortfolioSummery(String name, long id) {
        mName = name;
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public long getID() {
        return mId;
    }

    /**
     * Returns null when the name is unchanged or the rename succeeds. It returns an error message
     * for an empty name and leaves everything as it was. A null newName throws.
     */
    public String rename(String newName) {
        String error = null;
        if (!newName.equals(mName)) {
            if (newName.length() != 0) {
                PortfoliosDataObject.getInstance().renamePortfolio(mId, newName);
                mName = newName;
            } else {
                error = "Empty title is not allowed";
            }
        }
        return error;
    }
}
