/*
 * An ArrayAdapter of strings that shows each item in a fixed spinner-item layout. It can fill its
 * list from a numeric range or a string array. Each fill clears the list first and sends one
 * change notification at the end.
 */
package com.lge.band.sui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.band.R;

import java.util.List;

public class SUISpinnerAdapter extends ArrayAdapter<String>{

	private Context mContext = null;
	
	public SUISpinnerAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		
		mContext = context;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		if( convertView == null ){
			LayoutInflater inflater = LayoutInflater.from( mContext );
			convertView = inflater.inflate( R.layout.sui_simple_spinner_item, parent, false );
		}
		
		if( convertView == null )
			return null;
		
		int realPosition = position;
		
		// Positions from getCount() up to twice that wrap back once; with 12 items, position 13
		// shows item 1.
		if( position >= getCount() )
			realPosition = position - getCount();
		
		String str = getItem( realPosition );
		
		TextView txtview = ( TextView )convertView.findViewById( R.id.suid_text1 );
		if (txtview != null)
			txtview.setText( str );
		
		return convertView;
	}
	
	/**
	 * 숫자 값으로 아이템을 주어진 개수만큼 자동으로 생성합니다.
	 * 
	 * @param from	시작 인덱스
	 * @param to	끝 인덱스
	 */
	public void addContinuousNumericValues( int from, int to, SUIUtil.Formatter formatter ){
		// A reversed range returns early and leaves the current items in place.
		if( from > to ){
			return;
		}
		
		String value;
		
		clear();
		
		// Both bounds are included; 0 to 59 with TWO_DIGIT_FORMATTER gives "00" through "59".
		for( int i = from; i <= to; i++ ){
			value = SUIUtil.formatNumber(i, formatter);
			
			this.setNotifyOnChange( false );
			this.add( value );
		}
		
		// One notification covers the whole batch; ArrayAdapter's notifyDataSetChanged also turns
		// automatic notification back on.
		this.notifyDataSetChanged();
	}
	
	public void addStringArray( String[] datas ){
		if( datas == null || datas.length == 0 )
			return;
		
		clear();
		
		for( String str : datas ){
			// The first null or empty string ends the copy, so later entries are dropped. A null
			// or empty array leaves the items unchanged.
			if( str == null || str.length() == 0 )
				break;
			
			this.setNotifyOnChange( false );
			this.add( str );
		}
		
		this.notifyDataSetChanged();
	}
}
