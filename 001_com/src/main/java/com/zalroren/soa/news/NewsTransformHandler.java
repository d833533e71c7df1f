package com.zalroren.soa.news;

import java.lang.reflect.Array;
import java.util.List;

public class NewsTransformHandler {

    /**
     * Returns null unless all four lists are non-null. The array length is the larger of the
     * domestic and foreign link counts, and each title list is read at the same indexes as its
     * link list, so it must be at least as long. Elements are converted with toString, so null
     * entries throw NullPointerException.
     */
    public static News[] getNews(List foreignNewsTittle, List foreignNewsLink, List domesticNewsTitle, List domesticNewsLink) {
        News[] news = null;
        if (foreignNewsTittle != null && foreignNewsLink != null && domesticNewsTitle != null && domesticNewsLink != null) {
            int domesticCount = domesticNewsLink.size();
            news = (News[]) Array.newInstance(News.class, Math.max(domesticCount, foreignNewsLink.size()));
            for (int j = 0; j < domesticCount; j++) {
                News tempNews = new News();
                System.out.println("DomesticNewsLink[i]+++++" + domesticNewsLink.get(j).toString());
                tempNews.setDomesticNewsLink(domesticNewsLink.get(j).toString());
                System.out.println("DomesticNewsTitle[i]+++++" + domesticNewsTitle.get(j).toString());
                tempNews.setDomesticNewsTitle(domesticNewsTitle.get(j).toString());
                Array.set(news, j, tempNews);
            }
            //=========foreign news====
            for (int j = 0; j < foreignNewsLink.size(); j++) {
                // fills the entry the domestic loop made, so both kinds stay in it; past those, a new one
                News tempNews = (j < domesticCount) ? news[j] : new News();
                System.out.println("ForeignNewsLink[i]+++++" + foreignNewsLink.get(j).toString());
                tempNews.setForeignNewsLink(foreignNewsLink.get(j).toString());
                System.out.println("ForeignNewsTitle[i]+++++" + foreignNewsTittle.get(j).toString());
                tempNews.setForeignNewsTitle(foreignNewsTittle.get(j).toString());
                Array.set(news, j, tempNews);
            }
        }

        return news;
    }
}
