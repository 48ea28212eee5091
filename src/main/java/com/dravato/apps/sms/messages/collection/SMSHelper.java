/*
 * Process-wide singleton that merges the bundled message collection with messages downloaded into
 * DownloadedSMSProvider. Construction reads the serialized catInfoMap asset, which maps each
 * category to its bundled count and the asset file holding its serialized message list. It then
 * groups the downloaded records by category and marks those of the newest version as new. Every
 * category lookup deserializes that category's asset list again and puts the category's downloaded
 * messages in front. loadDownloadedSMS can be called again to rebuild the downloaded view after
 * new records arrive.
 */
package com.dravato.apps.sms.messages.collection;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SMSHelper
{
	/**
	 * Pseudo-category placed ahead of the real categories in the special name list.
	 */
	public static final String SUBMIT_NEW_SMS = "Submit New SMS";
	
	/**
	 * loadMap has to run before any lookup, since every category query goes through catFileMap.
	 */
	private SMSHelper(Context context)
	{
		this.context = context; 
		provider = new DownloadedSMSProvider(context.getApplicationContext());
		loadMap();
		loadDownloadedSMS();
	}

	public void loadDownloadedSMS()
	{
		downloadedSMS = provider.listSMS();
		downloadedSMSMap = new HashMap<String, List<String[]>>();
		latestSMS = new HashSet<String>();
		latestCat = new HashSet<String>();
		// Versions are compared as strings, so the newest version is turned into text once; with a
		// newest version of 42, only records whose version field is "42" count as new.
		String maxVer = Long.toString(provider.getLatestVersion());
		for (String[] sms : downloadedSMS)
		{
			List<String[]> catSMSList = downloadedSMSMap.get(sms[0]);
			if (catSMSList==null)
			{
				catSMSList = new ArrayList<String[]>();
				downloadedSMSMap.put(sms[0], catSMSList);
			}
			// Only the text is kept, wrapped in a one-element array.
			catSMSList.add(new String[]{sms[1]});
			// SMS of the newest downloaded version are marked as new.
			if (maxVer.equals(sms[2]))
			{
				latestSMS.add(sms[1]);
				latestCat.add(sms[0]);
			}
		}
	}

	private String[] smsCategoryNames=null;
	private String[] smsCategoryNamesSpecial=null;
	private Map<String, String[]> catFileMap = null;
	private List<String[]> downloadedSMS = null;
	private Set<String> latestSMS = null;
	private Set<String> latestCat = null;
	  /**
	   * Maps each category name to its downloaded texts, each held as a one-element array, in
	   * provider order.
	   */
	  Map<String, List<String[]>> downloadedSMSMap = null;

	private DownloadedSMSProvider provider=null;
	private Context context = null;

	@SuppressWarnings("unchecked")
	private void loadMap()
	{
        try
        {
        	ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(context.getAssets().open("catInfoMap")));
			catFileMap = (Map<String,String[]>)input.readObject();
            // TreeSet sorts the category names alphabetically; since map keys are already unique,
            // nothing is dropped.
            TreeSet<String> set = new TreeSet<String>();
            set.addAll(catFileMap.keySet());
            smsCategoryNames = new String[set.size()];
            smsCategoryNames = set.toArray(smsCategoryNames);
            // The same names shifted by one, with SUBMIT_NEW_SMS at index 0; 20 categories give 21
            // entries.
            smsCategoryNamesSpecial = new String[smsCategoryNames.length+1];
            smsCategoryNamesSpecial[0]=SUBMIT_NEW_SMS;
            System.arraycopy(smsCategoryNames, 0, smsCategoryNamesSpecial, 1, smsCategoryNames.length);
            input.close();
        }
        catch (StreamCorruptedException e)
        {
			// On any read failure, catFileMap and both name arrays stay null.
			e.printStackTrace();
        }
        catch (IOException e)
        {
			e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
			e.printStackTrace();
        }
	}

	public String[] getSMSCategoryNamesSpecial()
	{
		return smsCategoryNamesSpecial;
	}

	public String[] getSMSCategoryNames()
	{
		return smsCategoryNames;
	}
	
	public List<SMSPreview> getSMSPreviewForCategory(String smsCategory, String filter)
	{
		// An empty or whitespace-only filter leaves index at 0, so every message passes; otherwise
		// matching is a case-insensitive substring search using the untrimmed filter.
		String lowerFilter = filter.toLowerCase();
		List<String> originalList = getSMSForCategory(smsCategory);
		int newCount = getNewSMSCountForCategory(smsCategory);
		List<SMSPreview> previewList = new ArrayList<SMSPreview>();
		int count=0;
		for(String sms : originalList)
		{
			int index=0;
			if (lowerFilter.trim().length()>0)
			{
				index = sms.toLowerCase().indexOf(lowerFilter);
			}
			if (index!=-1)
			{
				SMSPreview preview = new SMSPreview();
				preview.setSmsText(sms);
				// count advances for every message, matched or not, so smsIndex is the position in
				// the full category list even when the preview list is filtered.
				preview.setSmsIndex(count);
				previewList.add(preview);
				// Downloaded messages come first in the list, so the first newCount positions are
				// the downloaded ones; with 3 downloaded, positions 0 to 2 are flagged.
				if(count<newCount)
				{
					preview.setLatestSMS(true);
				}
			}
			count++;
		}
		return previewList;
	}

	@SuppressWarnings("unchecked")
	public List<String> getSMSForCategory(String smsCategory)
	{
		// Index 1 of the category's entry names the asset that holds its serialized list.
		String fileName = catFileMap.get(smsCategory)[1];
		List<String> smsList=null;
		try
		{
			ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(context.getAssets().open(fileName)));
			smsList = (List<String>) input.readObject();
			input.close();
			List<String[]> catDL = downloadedSMSMap.get(smsCategory);
			if (catDL != null)
			{
				for (String[] record : catDL)
				{
					// Each downloaded text is inserted at index 0, so all of them precede the
					// bundled ones, in reverse of their stored order; downloads A then B make the
					// list start with B, A.
					smsList.add(0,record[0]);
				}
			}
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		// A new list is deserialized on each call, so the caller may modify it; null is returned
		// if reading fails.
		return smsList;
	}

	private static SMSHelper SINGLE_INSTANCE=null;
	
	public static SMSHelper getInstance(Context context)
	{
		// Created on the first call with that caller's context; contexts passed on later calls are
		// ignored.
		if (SINGLE_INSTANCE==null)
		{
			SINGLE_INSTANCE=new SMSHelper(context); 
		}
		return SINGLE_INSTANCE;
	}
	public static boolean isAlive()
	{
		return SINGLE_INSTANCE != null;
	}

	public boolean isUpdatedCategory(String category)
	{
		return latestCat.contains(category);
	}
	public boolean isUpdatedSMS(String sms)
	{
		return latestSMS.contains(sms);
	}

	public String getSMSCountForCategory(String item)
	{
		// The total is the bundled count, stored as a string at index 0, plus the downloaded
		// count; 120 bundled and 3 downloaded give "123".
		int baseCount = Integer.valueOf(catFileMap.get(item)[0]);
		return String.valueOf(getNewSMSCountForCategory(item)+baseCount);
	}

	public int getNewSMSCountForCategory(String category)
	{
		int dlCount=0;
		// Counts all downloaded messages of the category, not only those of the newest version; a
		// category with no downloads gives 0.
		List<String[]> catDL = downloadedSMSMap.get(category);
		if (catDL!= null)
		{
			dlCount = catDL.size();
		}
		return dlCount;
	}


}
