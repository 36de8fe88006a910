package co.cytero.core.api.model

/** A video a category page puts in its featured row (CategoryContent.featuredVideos). */
class FeaturedVideoItem : VideoItem()
