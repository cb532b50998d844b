package sa.zenvatro;

import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Symbol;

/**
 * Portfolio db crud actions
 */
public interface IPortfolioActions {
    /**
     * create new portfolio
     *
     * @param name
     */
    public long createPortfolio(String name, IDataResponseEventListener iDataResponseEventListener);

    /**
     * remove portfolio
     *
     * @param id
     */
    public boolean removePortfolio(long id);

    /**
     * add new symbol to portfolio
     *
     * @param portfolio_id
     * @param symbol
     */
    public long addSlug(long portfolio_id, Symbol symbol);

    /**
     * remove symbol from portfolio
     *
     * @param portfolio_id
     * @param symbol
     */
    public boolean removeSymbol(long portfolio_id, Symbol symbol);

    /**
     * rename portfolio
     * @param portfolio_id
     * @param name
     */
    public boolean renamePortfolio(long portfolio_id, String name);

}
