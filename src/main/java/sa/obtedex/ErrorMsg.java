/*
 * Wraps one title string, set at construction and read back.
 */
package sa.obtedex;

public class ErrorMsg {

    private String mTitle;


    public ErrorMsg(String title){
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }
}
