package sa.obtedex;

import sa.galralio.PortfolioSummery;
import sa.galralio.Symbol;

/**
 * Interface for message communication add symbol
 */
public interface ISymbolToPortfolioListener {
    void startAddSymbol();

    /**
     * Carries both the added symbol and the resulting portfolio summary.
     */
    void finishedAddSymbol(Symbol symbolHtml, PortfolioSummery porfolio);
}
