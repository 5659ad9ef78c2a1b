package com.weltadex.news.model;

import java.util.Date;
import java.util.List;

public class Article {
    private String id;
    private String title;
    private String topic;
    private String author;
    private String summary;
    private String link;
    private String image;
    private String imageAuthor;
    private String summaryimage;
    private String clusterId;
    private Date publicationDate;
    private int type;
    private int size;
    private int words;
    private int height;
    private int imgwidth;
    private int imgheight;
    private List<String> html;
    private Feed feed;
    private List<Feed> similar;
    private List<Image> gallery;
    private String vast;
    private String video;
    private String vote;
    private Date voteend;
    private List<String> answers;
    private List<Integer> voteresult;
    private int voteart;
    // -1 = noch nicht abgestimmt
    private int myvote = -1;
    private int votetotal;
    private String loyaltyPoint;
    private int price;
    private int premium;
    private String commentLink;
    private int commentsCount;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getTopic() { return topic; }
    public String getAuthor() { return author; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getLink() { return link; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getImageAuthor() { return imageAuthor; }
    public String getSummaryimage() { return summaryimage; }
    public String getClusterId() { return clusterId; }
    public void setClusterId(String clusterId) { this.clusterId = clusterId; }
    public Date getPublicationDate() { return publicationDate; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSize() { return size; }
    public int getWords() { return words; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getImgwidth() { return imgwidth; }
    public void setImgwidth(int imgwidth) { this.imgwidth = imgwidth; }
    public int getImgheight() { return imgheight; }
    public void setImgheight(int imgheight) { this.imgheight = imgheight; }
    public List<String> getHtml() { return html; }
    public Feed getFeed() { return feed; }
    public List<Feed> getSimilar() { return similar; }
    public List<Image> getGallery() { return gallery; }
    public String getVast() { return vast; }
    public String getVideo() { return video; }
    public String getVote() { return vote; }
    public Date getVoteend() { return voteend; }
    public List<String> getAnswers() { return answers; }
    public List<Integer> getVoteresult() { return voteresult; }
    public int getVoteart() { return voteart; }
    public int getMyvote() { return myvote; }
    public int getVotetotal() { return votetotal; }
    public String getLoyaltyPoint() { return loyaltyPoint; }
    public int getPrice() { return price; }
    public int getPremium() { return premium; }
    public String getCommentLink() { return commentLink; }
    public int getCommentsCount() { return commentsCount; }
}
