/*
 * Turns level data text files into ChengyuItem lists and stores them in SharedPreferences through
 * PreferenceUtils, reading either a zip unpacked on disk or the app's assets. unZipData and
 * initDataFromAssets start AsyncTasks whose background step reads a file, parses it with
 * parserData, and shapes it. Shaping means pairing items into CustomsPassData levels or adding
 * random filler characters, after which the result is saved under a fixed or given key. Progress
 * and failures go to a UnZipDataCallBack, and onUnzipPostExecute follows the background step even
 * when it failed. The tasks save through mSp, which the single-argument constructor leaves null.
 */
package com.zenlanor.chengyu.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.callback.UnZipDataCallBack;
import com.zenlanor.chengyu.utils.RandomChinese;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.preference.PreferenceUtils;
import com.zenlanor.sdk.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ZipDataManger {

	private static String UNZIP_DATA_KEY = "unzip_data_key"; // 关卡数据的保存key
	private static String UNZIP_RANDOM_DATA_KEY = "unzip_random_data_key";// 每个答案随机填充的汉字
	// 配置文件
	private static String RANDOM_DATA_FILE = "randomData.txt";
	private static String DATA_FILE = "data.txt";

	private Context mContext;
	private SharedPreferences mSp;

	public ZipDataManger(Context context) {
		mContext = context;
	}

	public ZipDataManger(Context context, SharedPreferences sp) {
		mContext = context;
		mSp = sp;
	}

	/**
	 * Digit images indexed by digit value 0 to 9 for level numbers; an array from
	 * setGridItemBgResids needs an entry for every digit that can appear.
	 */
	private int[] mGridNumberIds = new int[] { R.drawable.customs_pass_0, R.drawable.customs_pass_1,
			R.drawable.customs_pass_2, R.drawable.customs_pass_3, R.drawable.customs_pass_4, R.drawable.customs_pass_5,
			R.drawable.customs_pass_6, R.drawable.customs_pass_7, R.drawable.customs_pass_8, R.drawable.customs_pass_9, };

	public void setGridItemBgResids(int[] resIds) {
		mGridNumberIds = resIds;
	}

	/**
	 * 
	 * @param zipPath zip包文件
	 * @param unZipFilePath 解压文件夹
	 * @param unzipCallback 回调
	 * @throws Exception
	 */
	public void unZipData(String zipPath, String unZipFilePath, UnZipDataCallBack unzipCallback) throws Exception {
		File zipFile = new File(zipPath);

		if (!zipFile.exists()) {
			throw new IOException("the zip file is not exits");
		}

		File unZipPath = new File(unZipFilePath);

		// Both branches start the same task; the only difference is creating the target folder
		// first, failing with IOException if mkdirs fails.
		if (!unZipPath.exists()) {

			if (!unZipPath.mkdirs()) {
				throw new IOException("mkdirs is fail");
			} else {
				new UnzipTask(zipPath, unZipFilePath, unzipCallback).execute();
			}
		} else {
			new UnzipTask(zipPath, unZipFilePath, unzipCallback).execute();
		}

	}

	/**
	 * 从解压路径下读取数据
	 * @param path
	 * @return
	 * @throws Exception
	 */
	private List<ChengyuItem> getChengyuItemListFromDisk(String path) throws Exception {
		// Callers pass the data file itself (.../data.txt), so the existence check is on that
		// file, not on a folder.
		if (Utils.isStringEmpty(path)) {
			throw new Exception("the unzip path is null");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new IOException("the unzip dirs is not exits");
		}
		return loadDataFormPath(file.getAbsolutePath());
	}

	/**
	 * 从本地加载 data.txt或者randomData.txt
	 * @param assetsFileName
	 * @return
	 * @throws IOException
	 */
	private List<ChengyuItem> loadDataFromAssets(String assetsFileName) throws IOException {
		// The stream is closed in finally even when parsing throws; the reader decodes with the
		// platform default charset.
		InputStream in = mContext.getAssets().open(assetsFileName);
		try {
			return parserData(new InputStreamReader(in));
		} finally {
			in.close();
		}

	}
	/**
	 * 从本地加载数据
	 * @param callback 回调
	 * @throws Exception 
	 */
	public void initDataFromAssets(UnZipDataCallBack callback) throws Exception{
		// The single-argument LoadDataFromAssets leaves isRandom null, which loads data.txt.
		new LoadDataFromAssets(callback).execute();
	}
	/**
	 * 从本地加载 data.txt 或 randomData.txt
	 * @param callback 回调
	 * @throws Exception 
	 * @param isRandom false:data.txt, true:randomData.txt
	 */
	public void initDataFromAssets(UnZipDataCallBack callback,Boolean isRandom) throws Exception{
		new LoadDataFromAssets(callback, isRandom).execute();
	}

	/**
	 * @param path 数据文件路径
	 * @return
	 * @throws IOException
	 */
	private List<ChengyuItem> loadDataFormPath(String path) throws IOException {
		InputStreamReader isreader = new InputStreamReader(new FileInputStream(path));
		try {
			return parserData(isreader);
		} finally {
			isreader.close();
		}
	}

	private List<ChengyuItem> parserData(InputStreamReader isreader) throws IOException {
		List<ChengyuItem> result = new ArrayList<ChengyuItem>();
		BufferedReader breader = new BufferedReader(isreader);
		// 空行和以#开头的行被忽略
		String str = null;
		// Kept lines are joined with no separator, so one entry may span several lines; entries
		// are delimited only by ';' and fields only by ','.
		StringBuffer sb = new StringBuffer();
		while ((str = breader.readLine()) != null) {
			// Skips empty lines and lines starting with '#'; a line of only spaces is kept.
			if (str.length() == 0 || ("#".equals(str.charAt(0) + ""))) {
				CyouLog.d(ZipDataManger.class, "ignore:" + str);
				continue;
			}
			sb.append(str);
		}

		String allString = sb.toString();
		CyouLog.e(ZipDataManger.class, "allString====" + sb.toString());

		if (Utils.isStringEmpty(allString)) {
			throw new IOException("the data.txt text is empty");
		}
		// split drops trailing empty pieces, so a final ';' adds no entry: "a,b;c,d;" gives two
		// entries.
		String[] itemStrings = allString.split(";");
		if (itemStrings == null) {
			throw new IOException("the text split array is null");
		}

		for (int i = 0; i < itemStrings.length; i++) {
			// Only the first two comma fields are read; an entry with no comma has one element, so
			// reading index 1 throws ArrayIndexOutOfBoundsException rather than IOException.
			String[] itemData = itemStrings[i].split(",");
			String name = itemData[0].trim();
			String itemResult = itemData[1].trim();

			CyouLog.e(ZipDataManger.class, "name=" + name + " itemResult=" + itemResult + " len=" + itemResult.length());

			// An item is built only when Utils.isStringsEmpty returns true for the pair; otherwise
			// the whole parse fails with IOException. The id is the entry's position, starting at
			// 0.
			if (Utils.isStringsEmpty(name, itemResult)) {
				ChengyuItem item = new ChengyuItem();
				item.setId(i);
				item.setName(name);
				// 测试用图片路径
				item.setPhotoUrl("/sdcard/chengyu/zip/unzip/testData/" + name);
				item.setResult(itemResult);
				result.add(item);
			} else {
				throw new IOException("the data is error! name=" + name + " itemResult=" + itemResult);
			}
		}
		CyouLog.e(ZipDataManger.class, result == null ? "null" : result.size() + "");
		return result;
	}

	public List<ChengyuItem> makeItemListData(List<ChengyuItem> data) throws UnsupportedEncodingException {
		// Fills each item's candidate characters with the distinct characters of its answer plus
		// random ones toward 24 slots; null input returns null.
		if (data != null) {
			for (ChengyuItem item : data) {
				String result = item.getResult();
				if (!Utils.isStringEmpty(result)) {

					// The HashSet drops repeats, so the final list can hold fewer than 24
					// characters and its order does not follow the answer.
					HashSet<String> chs = new HashSet<String>();
					int len = result.length(); // 成语的长度
					// 随机填充字符串长度

					for (int i = 0; i < len; i++) {
						String ch = result.substring(i, i + 1);
						if (!Utils.isStringEmpty(ch)) {
							chs.add(ch);
						}
					}
					int all = 24; // 一共24位，剩余位置随机填充
					// E.g. a four-character answer draws 20 random characters; an answer of 24 or
					// more draws none.
					int randomChsLen = all - len;

					if (all == randomChsLen || randomChsLen <= 0) {
						// 不需要
					} else {
						for (int i = 0; i < randomChsLen; i++) {
							try {
								chs.add(RandomChinese.createChineseFromResources(mContext));
							} catch (Exception e) {
								// One failed draw stops further filling but keeps the characters
								// already collected.
								e.printStackTrace();
								break;
							}
						}
					}
					if (!chs.isEmpty()) {
						item.setAllCharacters(new ArrayList<String>(chs));
						CyouLog.e(ZipDataManger.class, "------------");
					}
				}
			}
			return data;
		}
		return null;
	}

	private List<CustomsPassData> makeData2CustomsPassData(List<ChengyuItem> data) {
		if (data != null) {
			// Items are paired in order, two per level, and an odd count yields null: six items
			// give levels 0, 1, 2 holding items [0,1], [2,3], [4,5].
			if ((data.size() % 2) == 0) { // 是两个的倍数
				// 最大的数
				int loopSize = data.size() / 2;
				List<CustomsPassData> list = new ArrayList<CustomsPassData>();
				for (int i = 0; i < data.size(); i = i + 2) {
					CustomsPassData item = new CustomsPassData();
					int id = i / 2;
					item.setNumber(id);
					// The subList view is copied into a new ArrayList, so each level holds its own
					// list.
					item.setChengYuItemList(new ArrayList<ChengyuItem>(data.subList(i, i + 2)));
					// Only the first level gets setAnswer(true).
					if (i == 0) {
						item.setAnswer(true);
					}
					makeCustomsPassItemBg(id, loopSize, item);
					list.add(item);
				}
				CyouLog.e(ZipDataManger.class, "makeData2CustomsPassData the result.size=" + (list != null ? list.size() : null));
				return list;
			} else {
				CyouLog.e(ZipDataManger.class, "the ChengyuItem data is not double nums");
			}
		}
		return null;
	}

	private void makeCustomsPassItemBg(int pos, int len, CustomsPassData item) {
		if (mGridNumberIds != null) {
			// Shown numbers start at 1 and must lie in 1..len; each decimal digit picks its image:
			// 7 gives images 0 and 7, 12 gives 1 and 2, 105 gives 1, 0 and 5.
			int number = pos + 1;// 从0开始
			if (number > 0 && number <= len) {
				if (item != null) {
					if (number < 10) { // 个位数
						item.setFirstNumberResid(mGridNumberIds[0]);
						item.setSecondNumberResid(mGridNumberIds[number]);
					} else if (number >= 10 && number < 100) {// 十位数
						int firstDigit = Integer.valueOf(String.valueOf(number).substring(0, 1));
						int secondDigit = Integer.valueOf(String.valueOf(number).substring(1, 2));
						if (firstDigit != 0) {
							item.setFirstNumberResid(mGridNumberIds[firstDigit]);
							item.setSecondNumberResid(mGridNumberIds[secondDigit]);
						}
					} else { // 百位数
						int firstDigit = Integer.valueOf(String.valueOf(number).substring(0, 1));
						int secondDigit = Integer.valueOf(String.valueOf(number).substring(1, 2));
						int thirdDigit = Integer.valueOf(String.valueOf(number).substring(2, 3));
						if (firstDigit != 0) {
							item.setFirstNumberResid(mGridNumberIds[firstDigit]);
							item.setSecondNumberResid(mGridNumberIds[secondDigit]);
							item.setThirdNumberResid(mGridNumberIds[thirdDigit]);
						}
					}
				}
			}
		}
	}

	/**
	 * 保存 到sp 并判读是否已经保存过 不能为空 data.txt
	 * @param sp
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public boolean saveUnzipDataToPreference(SharedPreferences sp, List<CustomsPassData> data) throws Exception {
		boolean saved = false;
		if (data == null) {
			throw new Exception("saveUnzipDataToPreference save data is null");
		}
		// Writes only when the stored value differs, so false means either the value was already
		// equal or the write failed.
		if (!PreferenceUtils.isObjectEqual(sp, UNZIP_DATA_KEY, data)) {
			saved = PreferenceUtils.putObject(sp, UNZIP_DATA_KEY, data);
			if (saved) {
				CyouLog.e(ZipDataManger.class, "save success!!!");
			}
		} else {
			CyouLog.d(ZipDataManger.class, "not need to save");
		}
		return saved;
	}

	/**
	 * 保存 到sp 并判读是否已经保存过 不能为空 自己传key
	 * @param sp
	 * @param data
	 * @param saveKey
	 * @return
	 * @throws Exception 
	 */
	public boolean saveUnzipDataToPreference(SharedPreferences sp, List<CustomsPassData> data, String saveKey) throws Exception {
		boolean saved = false;
		if (data == null) {
			throw new Exception("saveUnzipDataToPreference save data is null");
		}

		// A null sp falls back to the default preferences; the variants without a key have no such
		// fallback.
		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		if (!PreferenceUtils.isObjectEqual(sp, saveKey, data)) {
			saved = PreferenceUtils.putObject(sp, saveKey, data);
			if (saved) {
				CyouLog.e(ZipDataManger.class, "save success!!!");
			}
		} else {
			CyouLog.d(ZipDataManger.class, "not need to save");
		}
		return saved;
	}

	/**
	 * 
	 * @param sp
	 * @return List<CustomsPassData>
	 */
	public List<CustomsPassData> getSaveUnzipDataFromPreference(SharedPreferences sp) {
		Object object = PreferenceUtils.getObject(sp, UNZIP_DATA_KEY, null);
		// Returns null when nothing is stored under the key; the cast is unchecked.
		return object != null ? (List<CustomsPassData>) object : null;
	}

	public List<ChengyuItem> getSaveUnzipRandomDataFromPreference(SharedPreferences sp) {
		Object object = PreferenceUtils.getObject(sp, UNZIP_RANDOM_DATA_KEY, null);
		return object != null ? (List<ChengyuItem>) object : null;
	}

	/**
	 * randomData.txt
	 * @param sp
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public boolean saveRandomDataToPreference(SharedPreferences sp, List<ChengyuItem> data) throws Exception {
		boolean saved = false;
		if (data == null) {
			throw new Exception("saveUnzipDataToPreference save data is null");
		}
		if (!PreferenceUtils.isObjectEqual(sp, UNZIP_RANDOM_DATA_KEY, data)) {
			saved = PreferenceUtils.putObject(sp, UNZIP_RANDOM_DATA_KEY, data);
			if (saved) {
				CyouLog.e(ZipDataManger.class, "save success!!!");
			}
		} else {
			CyouLog.d(ZipDataManger.class, "not need to save");
		}
		return saved;
	}

	/**
	 * 保存 randomData.txt 数据 自己传key
	 * @param sp
	 * @param data
	 * @param saveKey
	 * @return
	 * @throws Exception 
	 */
	public boolean saveRandomDataToPreference(SharedPreferences sp, List<ChengyuItem> data, String saveKey) throws Exception {
		boolean saved = false;
		if (data == null) {
			throw new Exception("saveUnzipDataToPreference save data is null");
		}

		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		if (!PreferenceUtils.isObjectEqual(sp, saveKey, data)) {
			saved = PreferenceUtils.putObject(sp, saveKey, data);
			if (saved) {
				CyouLog.e(ZipDataManger.class, "save success!!!");
			}
		} else {
			CyouLog.d(ZipDataManger.class, "not need to save");
		}
		return saved;
	}

	/**
	 * Unzips, then parses data.txt into levels and randomData.txt into a plain item list and saves
	 * both to mSp; unlike the assets path, the random list gets no filler characters.
	 */
	class UnzipTask extends AsyncTask<Void, Void, String> {

		private String zipPath;
		private String unZipFilePath;
		private UnZipDataCallBack callBack;

		UnzipTask(String zipPath, String unZipFilePath, UnZipDataCallBack callBack) {
			this.zipPath = zipPath;
			this.unZipFilePath = unZipFilePath;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background step.
			callBack.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				com.zenlanor.chengyu.utils.Utils.unZipFile(zipPath, unZipFilePath, callBack);
			} catch (Exception e) {
				// A failed unzip is reported but parsing still runs, so onUnzipFail may be called
				// twice; doInBackground runs on a worker thread, so the callback is invoked there.
				e.printStackTrace();
				callBack.onUnzipFail(e);
			}

			try {
				saveUnzipDataToPreference(mSp, makeData2CustomsPassData(getChengyuItemListFromDisk(unZipFilePath + "/data.txt")));// data.txt
				saveRandomDataToPreference(mSp, getChengyuItemListFromDisk(unZipFilePath + "/randomData.txt"));// randomData.txt

			} catch (Exception e) {
				e.printStackTrace();
				callBack.onUnzipFail(e);
			}

			// The returned path reaches onPostExecute but is not used there.
			return unZipFilePath + "/data.txt";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Called even when the background step reported a failure.
			callBack.onUnzipPostExecute();
		}
	}

	/**
	 * Loads one asset file per run: randomData.txt gets filler characters and is saved as items,
	 * while data.txt is paired into levels.
	 */
	class LoadDataFromAssets extends AsyncTask<Void, Void, Void> {

		Boolean isRandom;
		private UnZipDataCallBack mCallback;

		LoadDataFromAssets(UnZipDataCallBack callback) {
			mCallback = callback;
		}
		LoadDataFromAssets(UnZipDataCallBack callback, Boolean isRandom) {
			mCallback = callback;
			this.isRandom = isRandom;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Called on the worker thread, unlike UnzipTask, which signals start from
			// onPreExecute.
			mCallback.onStartUnzip();
			try {
				// Boolean.TRUE.equals treats a null isRandom as false.
				if(Boolean.TRUE.equals(isRandom)) {
					saveRandomDataToPreference(mSp, makeItemListData(loadDataFromAssets(RANDOM_DATA_FILE)), UNZIP_RANDOM_DATA_KEY);//ChengyuItem
				} else {
					saveUnzipDataToPreference(mSp, makeData2CustomsPassData(loadDataFromAssets(DATA_FILE)), UNZIP_DATA_KEY);//data.txt map-> list<CustomsPassData>
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mCallback.onUnzipFail(e);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mCallback.onUnzipPostExecute();
		}
	}
}
