<tileset name="tiles" tilewidth="128" tileheight="128" tilecount="4" columns="4">
<image source="tiles.png" width="512" height="128"/>
</tileset>
