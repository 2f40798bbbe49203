{
 "status": 1,
 "gif_stickers_data": [
  {
   "uniqid": "gif001",
   "valid": "1",
   "name": "love_1.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/love_1.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/love_1.png",
   "group": "Love",
   "group_sort": "1",
   "addtime": "1600003600",
   "image_url": "https://stickers.example/magicvideomakersticker/image/love_1.png"
  },
  {
   "uniqid": "gif002",
   "valid": "1",
   "name": "love_2.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/love_2.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/love_2.png",
   "group": "Love",
   "group_sort": "1",
   "addtime": "1600007200",
   "image_url": "https://stickers.example/magicvideomakersticker/image/love_2.png"
  },
  {
   "uniqid": "gif003",
   "valid": "1",
   "name": "love_3.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/love_3.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/love_3.png",
   "group": "Love",
   "group_sort": "1",
   "addtime": "1600010800",
   "image_url": "https://stickers.example/magicvideomakersticker/image/love_3.png"
  },
  {
   "uniqid": "gif004",
   "valid": "1",
   "name": "party_1.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/party_1.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/party_1.png",
   "group": "Party",
   "group_sort": "2",
   "addtime": "1600014400",
   "image_url": "https://stickers.example/magicvideomakersticker/image/party_1.png"
  },
  {
   "uniqid": "gif005",
   "valid": "1",
   "name": "party_2.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/party_2.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/party_2.png",
   "group": "Party",
   "group_sort": "2",
   "addtime": "1600018000",
   "image_url": "https://stickers.example/magicvideomakersticker/image/party_2.png"
  },
  {
   "uniqid": "gif006",
   "valid": "1",
   "name": "party_3.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/party_3.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/party_3.png",
   "group": "Party",
   "group_sort": "2",
   "addtime": "1600021600",
   "image_url": "https://stickers.example/magicvideomakersticker/image/party_3.png"
  },
  {
   "uniqid": "gif007",
   "valid": "1",
   "name": "emoji_1.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/emoji_1.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/emoji_1.png",
   "group": "Emoji",
   "group_sort": "3",
   "addtime": "1600025200",
   "image_url": "https://stickers.example/magicvideomakersticker/image/emoji_1.png"
  },
  {
   "uniqid": "gif008",
   "valid": "1",
   "name": "emoji_2.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/emoji_2.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/emoji_2.png",
   "group": "Emoji",
   "group_sort": "3",
   "addtime": "1600028800",
   "image_url": "https://stickers.example/magicvideomakersticker/image/emoji_2.png"
  },
  {
   "uniqid": "gif009",
   "valid": "1",
   "name": "emoji_3.gif",
   "url": "https://stickers.example/magicvideomakersticker/gif/emoji_3.gif",
   "icon_url": "https://stickers.example/magicvideomakersticker/icon/emoji_3.png",
   "group": "Emoji",
   "group_sort": "3",
   "addtime": "1600032400",
   "image_url": "https://stickers.example/magicvideomakersticker/image/emoji_3.png"
  }
 ]
}