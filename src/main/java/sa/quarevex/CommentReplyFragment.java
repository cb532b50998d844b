/*
 * A list fragment that shows one comment as its only row. newInstance puts the comment and its id
 * into the arguments, and onActivityCreated reads them back and builds a one-item adapter.
 */
package sa.quarevex;

import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.util.Log;

import sa.galralio.Comment;
import sa.ui.adapter.ContentListAdapter;

public class CommentReplyFragment extends ListFragment{
	
	public static String TAG = "CommentReplayFragment";
	
	private Comment comment;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// Both keys must be present. If either is missing, comment and parentId keep their current
		// values (null on first creation), and that value is still added to the adapter.
		if(getArguments()!=null && !getArguments().isEmpty() && getArguments().containsKey("comment") && getArguments().containsKey("parent_id")){
			comment = getArguments().getParcelable("comment");
			parentId = getArguments().getString("parent_id");
		}
		
		Log.i(TAG,"CommentReplayFragment - onActivityCreated()");
		getListView().setDivider(null);
		adapter = new ContentListAdapter(getActivity());
		adapter.add(comment);
		setListAdapter(adapter);
	}
	

	
	/**
	 * Returns the id stored by newInstance, which is the comment's own id.
	 */
	public String getParentIdComment(){
		return parentId;
	}
	ContentListAdapter adapter;
	public String parentId;
	public CommentReplyFragment() {
		Log.i(TAG,"CommentReplayFragment()");
	}

	public static CommentReplyFragment newInstance(Comment comment) {
		CommentReplyFragment commentReplayFragment = new CommentReplyFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("comment", comment);
		args.putString("parent_id", comment.id);
		commentReplayFragment.setArguments(args);
		
		return commentReplayFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so fields such as parentId
		// survive activity recreation.
		setRetainInstance(true);
	}
	
	@Override
	public void onStart() {
		Log.i(TAG,"CommentReplayFragment - onStart()");
		
		super.onStart();
	}
	@Override
	public void onResume() {
		Log.i(TAG,"CommentReplayFragment - onResume()");
		
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

}
