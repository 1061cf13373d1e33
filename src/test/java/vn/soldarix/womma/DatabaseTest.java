/*
 * Each test starts from TestHost.prepare and the app's DatabaseService, with one news item built
 * by ServerJobsTest.news and moved to category 2. The tests insert it and read it back through the
 * category list, search, the favourites count, the blacklist and the settings. They also check
 * that an invalid item leaves neither a news row nor a sender row.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BlacklistDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

/** Issue 3: the database layer, through the application's own DatabaseService. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * The news id and the sender's MAC used by every test. They are package visible.
	 */
	static final String ID = "02000000000399999999", MAC = "020000000003";

	private DatabaseService db;
	private NewsDto news;

	@Before
	public void setUp() {
		TestHost.prepare();
		db = TestHost.db();
		// The assertions below show that the helper's news carries the title "New films this
		// week", one media item, a phone number and the sender name cinema.
		news = ServerJobsTest.news(ID, MAC, 0);
		news.setmCategory(2);
		news.setmContent("Four screens, new films every week.");
	}

	@Test
	public void aNewsWithMediaAndSenderIsReadBackInItsCategoryAndFoundByTitle() {
		assertEquals(ID, db.insertNews(news));

		// The first argument of getNewsList is the category and the last selects favourites. The
		// fourth, set to 1 in the blacklist test, lists the news of unreliable senders.
		ArrayList<NewsDto> category = db.getNewsList(2, 0, 0, 0, false);
		assertEquals(1, category.size());
		NewsDto back = category.get(0);
		assertEquals("New films this week", back.getmTitle());
		assertEquals(MAC, back.getmMacAddress());
		assertEquals(1, back.getmArrayListMedia().size());
		assertEquals("cinema", back.getmUserName());
		assertNotNull("the sender is stored", db.getUserInfo(MAC));
		// Category 3 returns nothing, so the list really is filtered by category and not returned
		// whole.
		assertTrue(db.getNewsList(3, 0, 0, 0, false).isEmpty());

		// "films" occurs in both the title and the content; a word found in neither returns an
		// empty list.
		assertEquals(ID, db.searchNews("films").get(0).getmIdNews());
		assertTrue(db.searchNews("noodles").isEmpty());
	}

	@Test
	public void favouritesAreListedUntilRemoved() {
		db.insertNews(news);
		assertTrue(db.getNewsList(2, 0, 0, 0, true).isEmpty());

		// Favourite index 1 puts the news on the favourite list and 0 takes it off, bringing the
		// count back to 0.
		db.updateNewsFavoriteIndex(ID, 1);
		assertEquals(ID, db.getNewsList(2, 0, 0, 0, true).get(0).getmIdNews());
		assertEquals(1, db.getCountNewsListFavorites());

		db.updateNewsFavoriteIndex(ID, 0);
		assertEquals(0, db.getCountNewsListFavorites());
	}

	@Test
	public void blacklistingTheSenderListsHimAndHidesHisNews() {
		db.insertNews(news);
		assertEquals(1, Common.addBlacklist(db, news, Common.BLACK_LIST_ONE_UNRELIABLE));

		ArrayList<BlacklistDto> blacklist = db.getListBlacklist(1);
		assertEquals(MAC, blacklist.get(0).getmMacAddress());
		assertEquals(news.getmTitle(), blacklist.get(0).getmTitle());
		assertTrue("the news moves to the unreliable ones", db.getNewsList(2, 0, 0, 0, false).isEmpty());
		// With the fourth argument set to 1, the same category lists the news again, now among the
		// unreliable ones.
		assertEquals(1, db.getNewsList(2, 0, 0, 1, false).size());

		assertFalse("no empty title", db.insertBacklist("020000000002", "", "2026-01-01"));
		// A period that starts on 2000-01-01 with 0 has ended long before today, so
		// refreshBlacklist below returns the sender's status to 0.
		db.updateBlacklistDuration(MAC, "2000-01-01", 0);
		assertTrue("a start date may be left out", db.insertBacklist("020000000004", "Other shop", null));
		db.refreshBlacklist();
		assertEquals("the old period ends", 0, db.getUserStatus(MAC));
	}

	@Test
	public void aSettingIsWrittenAndReadBack() {
		db.updateSettings("Phone", "028 1234 5678");
		// Both overloads write Settings: the String form is read back with getSettingsStr and the
		// int form with getSettings.
		db.updateSettings("DataTransmission", 0);
		assertEquals("028 1234 5678", db.getSettingsStr("Phone"));
		assertEquals(0, db.getSettings("DataTransmission"));
	}

	@Test
	public void aBadNewsIsRefusedAndNothingIsStored() {
		NewsDto noMedia = ServerJobsTest.news(ID, MAC, 0);
		noMedia.setmArrayListMedia(new ArrayList<>());
		NewsDto noPhone = ServerJobsTest.news(ID, MAC, 0);
		noPhone.setmPhone("");
		NewsDto expired = ServerJobsTest.news(ID, MAC, 0);
		expired.setmDiscount(20);
		expired.setmExpirationDate("2000-01-01");

		// Each bad variant is inserted on its own, and checkExistedNews stays false after every
		// one, so no partial row is left for the next.
		for (NewsDto bad : new NewsDto[] { noMedia, noPhone, expired }) {
			db.insertNews(bad);
			assertFalse(db.checkExistedNews(ID));
		}
		assertNull("no sender was stored", db.getUserInfo(MAC));
		// The unchanged news, with the same id and sender, then goes in. So the refusals came from
		// the content, not from a clash of ids.
		assertNotNull(db.insertNews(ServerJobsTest.news(ID, MAC, 0)));
	}
}
